// Stand-in for the private SDK class com.android.absbase.utils.DensityUtils: dp and sp to pixels,
// unrounded.
package com.android.absbase.utils;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {
    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
