// Stand-in for DialogUI's TieBean: one line of a bottom sheet.
package com.dou361.dialogui.bean;

public class TieBean {
    private String title;

    public TieBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
