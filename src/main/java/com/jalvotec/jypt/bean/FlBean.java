/*
 * Gson model for the category reply, which carries two separate lists under data, category and
 * stall. Their entries share the same id and name shape but are distinct classes, so each list is
 * read on its own.
 */
package com.jalvotec.jypt.bean;

import java.util.List;

/** v1.goods/category */
public class FlBean {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<CategoryBean> category;
        private List<StallBean> stall;

        public List<CategoryBean> getCategory() { return category; }
        public List<StallBean> getStall() { return stall; }

        public static class CategoryBean {
            private String id;
            private String name;

            public String getId() { return id; }
            public String getName() { return name; }
        }

        public static class StallBean {
            private String id;
            private String name;

            public String getId() { return id; }
            public String getName() { return name; }
        }
    }
}
