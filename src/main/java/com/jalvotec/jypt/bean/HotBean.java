/*
 * Gson model for hot searches: data is a flat list of keyword entries.
 */
package com.jalvotec.jypt.bean;

import java.util.List;

/** v1.goods/hotsearch */
public class HotBean {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private String keywords;

        public String getKeywords() { return keywords; }
    }
}
