// Stand-in for com.gang.glib.utils.GlideRoundTransform1: a Glide transformation that centre-crops and rounds the corners not excepted.
package com.gang.glib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class GlideRoundTransform1 extends BitmapTransformation {
    private final int radius;
    // true = that corner stays square: left top, right top, left bottom, right bottom
    private boolean lt, rt, lb, rb;

    public GlideRoundTransform1(Context context, int radiusPx) {
        this.radius = radiusPx;
    }

    public void setExceptCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        lt = leftTop;
        rt = rightTop;
        lb = leftBottom;
        rb = rightBottom;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        if (lt) canvas.drawRect(0, 0, radius, radius, paint);
        if (rt) canvas.drawRect(w - radius, 0, w, radius, paint);
        if (lb) canvas.drawRect(0, h - radius, radius, h, paint);
        if (rb) canvas.drawRect(w - radius, h - radius, w, h, paint);
        return result;
    }

    private String key() {
        return getClass().getName() + radius + lt + rt + lb + rb;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(key().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform1 && ((GlideRoundTransform1) o).key().equals(key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
