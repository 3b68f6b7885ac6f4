/*
 * Gson model for an upload reply: data.filelist is a list of entries that each carry only a fileid
 * string.
 */
package com.jalvotec.jypt.bean;

import java.util.List;

/** v1.goods/addsell_img */
public class FilesBean {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<FilelistBean> filelist;

        public List<FilelistBean> getFilelist() { return filelist; }

        public static class FilelistBean {
            private String fileid;

            public String getFileid() { return fileid; }
        }
    }
}
