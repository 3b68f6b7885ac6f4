/*
 * Gson model for one goods item, read by GoodsDetailActivity through data.goods. The item carries
 * its text, thumbnail, category and stall ids, an is_collect flag, a list of pictures and the
 * seller's avatar and nickname. Every value is a string, so flags such as is_collect are compared
 * as text, and a key missing from the reply leaves its field null.
 */
package com.jalvotec.jypt.bean;

import java.util.List;

/** v1.goods/view */
public class GoodsDetailBean {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private GoodsBean goods;

        public GoodsBean getGoods() { return goods; }

        public static class GoodsBean {
            private String id;
            private String title;
            private String content;
            private String category_id;
            private String stall_id;
            private String thumb;
            private String is_collect;
            private List<ImagesBean> images;
            private UserBean user;

            public String getId() { return id; }
            public String getTitle() { return title; }
            public String getContent() { return content; }
            public String getCategory_id() { return category_id; }
            public String getStall_id() { return stall_id; }
            public String getThumb() { return thumb; }
            public String getIs_collect() { return is_collect; }
            public List<ImagesBean> getImages() { return images; }
            public UserBean getUser() { return user; }

            public static class ImagesBean {
                private String id;
                /**
                 * Each entry holds one picture address, which GoodsDetailActivity loads into a
                 * view of its own.
                 */
                private String images;

                public String getId() { return id; }
                public String getImages() { return images; }
            }

            public static class UserBean {
                private String headimg;
                private String nickname;

                public String getHeadimg() { return headimg; }
                public String getNickname() { return nickname; }
            }
        }
    }
}
