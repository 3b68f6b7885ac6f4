// Stand-in for FlycoRoundView's RoundTextView: a TextView on a rounded background set through getDelegate().
package com.flyco.roundview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class RoundTextView extends TextView {
    private final RoundViewDelegate delegate;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A colour given as android:background becomes the starting colour of the rounded background;
        // a drawable background stays until the delegate is used.
        Drawable background = getBackground();
        delegate = new RoundViewDelegate(this, background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0);
        if (background == null || background instanceof ColorDrawable) {
            delegate.apply();
        }
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        delegate.setHeight(h);
    }
}
