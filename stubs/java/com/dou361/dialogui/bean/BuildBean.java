// Stand-in for DialogUI's BuildBean: a built dialog that show() puts on screen.
package com.dou361.dialogui.bean;

import android.app.Dialog;

public class BuildBean {
    private final Dialog dialog;

    public BuildBean(Dialog dialog) {
        this.dialog = dialog;
    }

    /** Shows the dialog and returns it. */
    public Dialog show() {
        dialog.show();
        return dialog;
    }
}
