// Stand-in for com.gang.glib.bean.PayResultBean: a payment outcome posted over EventBus.
package com.gang.glib.bean;

public class PayResultBean {
    private final String code;
    private final String status;
    private final String message;

    public PayResultBean(String code, String status, String message) {
        this.code = code;
        this.status = status;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
