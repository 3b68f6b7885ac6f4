/*
 * Gson model for an income list reply: data.list holds entries with a type, a verify state, a
 * reason, a creation time and an amount, all read as strings, so any status values are compared as
 * text by whoever reads them.
 */
package com.jalvotec.jypt.bean;

import java.util.List;

/** v1.user/incomeList */
public class PostalBean {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private String types;
            private String verify;
            private String reason;
            private String create_at;
            private String amount;

            public String getTypes() { return types; }
            public String getVerify() { return verify; }
            public String getReason() { return reason; }
            public String getCreate_at() { return create_at; }
            public String getAmount() { return amount; }
        }
    }
}
