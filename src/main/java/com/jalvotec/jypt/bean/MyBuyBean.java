/*
 * Model for a list of bought goods: data.goods holds entries that each carry their own id
 * alongside a goods id, plus title, thumbnail, refund and refund_content strings and the seller's
 * avatar and nickname.
 */
package com.jalvotec.jypt.bean;

import java.util.List;

/** v1.user/buyList; GoodsBean also goes to RefundActivity as JSON (fastjson) */
public class MyBuyBean {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<GoodsBean> goods;

        public List<GoodsBean> getGoods() { return goods; }

        /**
         * Unlike the other models, this class and its user class have setters as well as getters,
         * so a JSON library that fills objects through setters can rebuild an entry from text,
         * while Gson fills the same fields directly.
         */
        public static class GoodsBean {
            private String id;
            private String goods_id;
            private String title;
            private String thumb;
            private String refund;
            private String refund_content;
            private UserBean user;

            public String getId() { return id; }
            public void setId(String id) { this.id = id; }
            public String getGoods_id() { return goods_id; }
            public void setGoods_id(String goods_id) { this.goods_id = goods_id; }
            public String getTitle() { return title; }
            public void setTitle(String title) { this.title = title; }
            public String getThumb() { return thumb; }
            public void setThumb(String thumb) { this.thumb = thumb; }
            public String getRefund() { return refund; }
            public void setRefund(String refund) { this.refund = refund; }
            public String getRefund_content() { return refund_content; }
            public void setRefund_content(String refund_content) { this.refund_content = refund_content; }
            public UserBean getUser() { return user; }
            public void setUser(UserBean user) { this.user = user; }

            public static class UserBean {
                private String headimg;
                private String nickname;

                public String getHeadimg() { return headimg; }
                public void setHeadimg(String headimg) { this.headimg = headimg; }
                public String getNickname() { return nickname; }
                public void setNickname(String nickname) { this.nickname = nickname; }
            }
        }
    }
}
