/*
 * Draws one bitmap stretched to the drawable's bounds, using a Paint with bitmap filtering on. It
 * reports the bitmap's size as both intrinsic and minimum size and always reports translucent
 * opacity. Alpha and colour filter go straight to the Paint.
 */
package com.syneno.function.di.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class FastBitmapDrawable extends Drawable {

    private final Paint paint;

    private Bitmap bitmap;

    /**
     * Cached from the bitmap in setBitmap; 0 when the bitmap is null.
     */
    private int intrinsicWidth;

    private int intrinsicHeight;

    /**
     * Kept in a field so getAlpha returns the last setAlpha value; starts fully opaque at 255.
     */
    private int alpha = 255; // support alpha color channel

    public FastBitmapDrawable(Bitmap bitmap) {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        setBitmap(bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        // A null or recycled bitmap draws nothing, so a recycled bitmap never reaches drawBitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            // A null source rect scales the whole bitmap into the bounds.
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        paint.setFilterBitmap(filter);
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getMinimumWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getMinimumHeight() {
        return intrinsicHeight;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            intrinsicWidth = this.bitmap.getWidth();
            intrinsicHeight = this.bitmap.getHeight();
        } else {
            // With no bitmap both sizes drop to 0, so layout treats the drawable as having no
            // intrinsic size.
            intrinsicHeight = intrinsicWidth = 0;
        }
    }
}
