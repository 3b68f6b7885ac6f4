// Stand-in for DialogUI's DialogUIUtils: loading dialog, custom-view alert and bottom sheet, built from code.
package com.dou361.dialogui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dou361.dialogui.bean.BuildBean;
import com.dou361.dialogui.bean.TieBean;
import com.dou361.dialogui.listener.DialogUIItemListener;

import java.util.List;

public class DialogUIUtils {

    /** A spinner with msg, side by side when horizontal; cancelable by back key and/or outside touch. */
    public static BuildBean showLoading(Context context, String msg, boolean isHorizontal, boolean cancelable, boolean outsideTouchable, boolean isWhiteBg) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(isHorizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = dp(context, 16);
        box.setPadding(pad, pad, pad, pad);
        box.setBackground(rounded(isWhiteBg ? Color.WHITE : 0xCC000000, dp(context, 8)));
        box.addView(new ProgressBar(context), new LinearLayout.LayoutParams(dp(context, 36), dp(context, 36)));
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(isWhiteBg ? 0xFF333333 : Color.WHITE);
        text.setPadding(pad / 2, pad / 2, pad / 2, 0);
        box.addView(text);
        Dialog dialog = dialog(context, box, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable && outsideTouchable);
        return new BuildBean(dialog);
    }

    /** The given view in a dialog placed by gravity (white rounded card if the view has no background). */
    public static BuildBean showCustomAlert(Context context, View contentView, int gravity) {
        int width = context.getResources().getDisplayMetrics().widthPixels * 85 / 100;
        if (contentView.getBackground() == null) {
            contentView.setBackground(rounded(Color.WHITE, dp(context, 8)));
        }
        return new BuildBean(dialog(context, contentView, gravity, width));
    }

    /** One line per TieBean plus the cancel line; a tap on a line calls the listener, any tap closes it. */
    public static BuildBean showSheet(Context context, List<TieBean> datas, CharSequence bottomTxt, int gravity, boolean cancelable, boolean outsideTouchable, final DialogUIItemListener listener) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        final Dialog dialog = dialog(context, box, gravity, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < datas.size(); i++) {
            final int position = i;
            final TextView line = line(context, datas.get(i).getTitle());
            line.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(line.getText(), position);
                }
            });
            box.addView(line);
            View divider = new View(context);
            divider.setBackgroundColor(0xFFEEEEEE);
            box.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, i == datas.size() - 1 ? dp(context, 6) : 1));
        }
        TextView cancel = line(context, bottomTxt);
        cancel.setOnClickListener(v -> dialog.dismiss());
        box.addView(cancel);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable && outsideTouchable);
        return new BuildBean(dialog);
    }

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static Dialog dialog(Context context, View content, int gravity, int width) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(gravity);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = width;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        return dialog;
    }

    private static TextView line(Context context, CharSequence text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(0xFF333333);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 50)));
        return tv;
    }

    private static GradientDrawable rounded(int color, int radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }

    private static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
