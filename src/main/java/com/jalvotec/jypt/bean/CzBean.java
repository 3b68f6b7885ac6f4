/*
 * Gson model for a recharge list reply: data.list holds entries with a creation time and an
 * amount, both read as strings.
 */
package com.jalvotec.jypt.bean;

import java.util.List;

/** v1.user/rechargeList */
public class CzBean {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private String create_at;
            private String amount;

            public String getCreate_at() { return create_at; }
            public String getAmount() { return amount; }
        }
    }
}
