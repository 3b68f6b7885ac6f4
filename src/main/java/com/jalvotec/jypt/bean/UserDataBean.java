/*
 * Gson model for the personal profile reply, where data is a single object rather than a list.
 * Every field, balances included, is read as a string, so amounts are text and must be parsed
 * before any arithmetic, and a key the server leaves out stays null.
 */
package com.jalvotec.jypt.bean;

/** v1.user/personal */
public class UserDataBean {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private String id;
        private String username;
        private String nickname;
        private String headimg;
        private String sex;
        private String birthday;
        private String realname;
        private String balance;
        private String balanceing;
        private String income_type;
        private String income_account;
        private String wechat;
        private String is_view;

        public String getId() { return id; }
        public String getUsername() { return username; }
        public String getNickname() { return nickname; }
        public String getHeadimg() { return headimg; }
        public String getSex() { return sex; }
        public String getBirthday() { return birthday; }
        public String getRealname() { return realname; }
        public String getBalance() { return balance; }
        public String getBalanceing() { return balanceing; }
        public String getIncome_type() { return income_type; }
        public String getIncome_account() { return income_account; }
        public String getWechat() { return wechat; }
        public String getIs_view() { return is_view; }
    }
}
