/*
 * Gson model for a collected-items list reply: data.list holds entries with only an id, a title
 * and a thumbnail, all strings.
 */
package com.jalvotec.jypt.bean;

import java.util.List;

/** v1.user/collectList */
public class ScListBean {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private String id;
            private String title;
            private String thumb;

            public String getId() { return id; }
            public String getTitle() { return title; }
            public String getThumb() { return thumb; }
        }
    }
}
