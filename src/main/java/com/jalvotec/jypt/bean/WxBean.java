/*
 * Gson model for a payment-order reply: data holds the prepay id, partner id, nonce, timestamp,
 * signature and package value, all as strings.
 */
package com.jalvotec.jypt.bean;

import com.google.gson.annotations.SerializedName;

/** v1.recharge/wechatpay */
public class WxBean {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private String prepayid;
        private String partnerid;
        private String noncestr;
        private String timestamp;
        private String sign;
        /**
         * package is a Java keyword, so the field takes another name and the annotation maps it
         * back.
         */
        @SerializedName("package")
        private String packageX;

        public String getPrepayid() { return prepayid; }
        public String getPartnerid() { return partnerid; }
        public String getNoncestr() { return noncestr; }
        public String getTimestamp() { return timestamp; }
        public String getSign() { return sign; }
        public String getPackageX() { return packageX; }
    }
}
