/*
 * Converts dp to whole pixels with the context's display density; density 1.5 turns 10dp into
 * 15px.
 */
package com.syneno.utils;

import android.content.Context;

public class DensityUtils {

    /** dp to whole pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
