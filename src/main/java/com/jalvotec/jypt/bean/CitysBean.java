/*
 * Gson model for a region list: data is a list of named regions, each with its own list of named
 * sub-entries, two levels deep.
 */
package com.jalvotec.jypt.bean;

import java.util.List;

/** v1.index/region */
public class CitysBean {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private String name;
        private List<SubBean> sub;

        public String getName() { return name; }
        public List<SubBean> getSub() { return sub; }

        public static class SubBean {
            private String name;

            public String getName() { return name; }
        }
    }
}
