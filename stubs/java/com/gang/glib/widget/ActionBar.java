// Stand-in for com.gang.glib.widget.ActionBar: a title bar with a left icon/text, a centre title and a right text.
package com.gang.glib.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActionBar extends RelativeLayout {
    private final TextView left;
    private final TextView center;
    private final TextView right;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = NumberProgressBar.dip2px(context, 12);
        setMinimumHeight(NumberProgressBar.dip2px(context, 48));
        left = new TextView(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        left.setPadding(pad, 0, pad, 0);
        left.setCompoundDrawablePadding(pad / 3);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(left, lp);
        center = new TextView(context);
        center.setTextSize(17);
        center.setSingleLine(true);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(center, lp);
        right = new TextView(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        right.setPadding(pad, 0, pad, 0);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(right, lp);
    }

    /** Shows the icon on the left (in place of any left text); a click calls the listener. */
    public void setLeftIcon(int resId, OnClickListener listener) {
        left.setText("");
        left.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        left.setOnClickListener(listener);
    }

    /** Shows the text on the left (in place of any left icon); a click calls the listener. */
    public void setLeftText(String text, OnClickListener listener) {
        left.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        left.setText(text);
        left.setOnClickListener(listener);
    }

    public void setCenterText(String text) {
        center.setText(text);
    }

    public void setRightText(String text) {
        right.setText(text);
    }

    public void setRightText(String text, OnClickListener listener) {
        right.setText(text);
        right.setOnClickListener(listener);
    }

    public void setCenterTextColor(int colorRes) {
        center.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setRightTextColor(int colorRes) {
        right.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }
}
