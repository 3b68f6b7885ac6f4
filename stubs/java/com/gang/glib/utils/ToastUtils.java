// Stand-in for com.gang.glib.utils.ToastUtils: shows a short Toast.
package com.gang.glib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
