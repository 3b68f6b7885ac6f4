// Stand-in for FlycoRoundView's RoundViewDelegate: the rounded, stroked background of a RoundTextView.
package com.flyco.roundview;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class RoundViewDelegate {
    private final View view;
    private final GradientDrawable drawable = new GradientDrawable();
    private final int strokeWidth;
    private int strokeColor;

    RoundViewDelegate(View view, int backgroundColor) {
        this.view = view;
        strokeWidth = Math.max(1, Math.round(view.getResources().getDisplayMetrics().density));
        drawable.setColor(backgroundColor);
    }

    public void setBackgroundColor(int color) {
        drawable.setColor(color);
        apply();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        drawable.setStroke(strokeWidth, strokeColor);
        apply();
    }

    /** Corners are half the height, so the view reads as a pill (a circle when square). */
    void setHeight(int height) {
        drawable.setCornerRadius(height / 2f);
        view.invalidate();
    }

    void apply() {
        if (view.getBackground() != drawable) {
            view.setBackground(drawable);
        }
        view.invalidate();
    }
}
