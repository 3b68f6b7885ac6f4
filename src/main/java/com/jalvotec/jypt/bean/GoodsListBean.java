/*
 * Gson model for a goods list reply: data.goods holds summary entries with id, title, thumbnail
 * and the seller's avatar and nickname, a smaller shape than the single-item model and kept as its
 * own set of classes.
 */
package com.jalvotec.jypt.bean;

import java.util.List;

/** v1.goods/goods_list */
public class GoodsListBean {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<GoodsBean> goods;

        public List<GoodsBean> getGoods() { return goods; }

        public static class GoodsBean {
            private String id;
            private String title;
            private String thumb;
            private UserBean user;

            public String getId() { return id; }
            public String getTitle() { return title; }
            public String getThumb() { return thumb; }
            public UserBean getUser() { return user; }

            public static class UserBean {
                private String headimg;
                private String nickname;

                public String getHeadimg() { return headimg; }
                public String getNickname() { return nickname; }
            }
        }
    }
}
