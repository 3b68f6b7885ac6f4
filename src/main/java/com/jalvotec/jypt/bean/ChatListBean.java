/*
 * Gson model for the chat list reply: data.list holds one entry per chat, each with the other
 * party's avatar and nickname and the goods the chat belongs to.
 */
package com.jalvotec.jypt.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/** v1.transaction/communication */
public class ChatListBean {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private String id;
            private String remind;
            /**
             * The JSON key is a Java keyword, so the field takes another name and the annotation
             * maps it back for Gson.
             */
            @SerializedName("finally")
            private String finallyX;
            private PeopleBean people;
            private GoodsBean goods;

            public String getId() { return id; }
            public String getRemind() { return remind; }
            public String getFinallyX() { return finallyX; }
            public PeopleBean getPeople() { return people; }
            public GoodsBean getGoods() { return goods; }

            public static class PeopleBean {
                private String headimg;
                private String nickname;

                public String getHeadimg() { return headimg; }
                public String getNickname() { return nickname; }
            }

            public static class GoodsBean {
                private String id;
                private String title;
                private String thumb;

                public String getId() { return id; }
                public String getTitle() { return title; }
                public String getThumb() { return thumb; }
            }
        }
    }
}
