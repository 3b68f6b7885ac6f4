// Stand-in for com.gang.glib.widget.NumberProgressBar: only its dp-to-px helper is used.
package com.gang.glib.widget;

import android.content.Context;

public class NumberProgressBar {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
