// Stand-in for the private SDK class com.android.absbase.utils.DimenUtils: reads resources of the
// app context.
package com.android.absbase.utils;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.android.absbase.AppContext;

public class DimenUtils {
    public static int getColor(int id) {
        return ContextCompat.getColor(AppContext.getContext(), id);
    }

    public static float getDimension(int id) {
        return AppContext.getContext().getResources().getDimension(id);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(AppContext.getContext(), id);
    }

    public static String getString(int id) {
        return AppContext.getContext().getString(id);
    }

    public static String[] getStringArray(int id) {
        return AppContext.getContext().getResources().getStringArray(id);
    }
}
