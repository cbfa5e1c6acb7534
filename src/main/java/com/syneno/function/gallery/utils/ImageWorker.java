/*
 * Abstract holder with only a log tag and an empty BitmapDrawable subclass.
 */
package com.syneno.function.gallery.utils;

import android.graphics.drawable.BitmapDrawable;

public abstract class ImageWorker {
    private static final String TAG = "com.syneno.function.gallery.utils.ImageWorker";

    public static class AsyncDrawable extends BitmapDrawable {

    }

}
