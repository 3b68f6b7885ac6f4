// Stand-in for com.gang.glib.utils.GlideRoundTransform: a Glide transformation that centre-crops and rounds all corners by 5dp.
package com.gang.glib.utils;

import android.content.res.Resources;

public class GlideRoundTransform extends GlideRoundTransform1 {
    public GlideRoundTransform() {
        super(null, (int) (5 * Resources.getSystem().getDisplayMetrics().density + 0.5f));
    }
}
