package com.syneno.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    /** The bitmap scaled to exactly width x height (the same bitmap when it has that size). */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
