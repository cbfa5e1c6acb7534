/*
 * Returns the largest bitmap edge length for this device. It starts from the screen diagonal in
 * pixels and lowers it to the Canvas maximum bitmap side and to the GL maximum texture size
 * whenever either reports a positive value. For example, a 1080x1920 screen gives about 2202,
 * which becomes 2048 under a 2048 GL limit.
 */
package com.syneno.function.di.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Log;
import android.view.WindowManager;

public class BitmapSizeUtils {

    /**
     * 最大支持的bitmap长宽
     */
    @SuppressWarnings({"SuspiciousNameCombination"})
    public static int maxBitmapSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // Without a WindowManager the size stays 0x0, so the result is 0.
        if (wm != null) {
            wm.getDefaultDisplay().getSize(size);
        }
        int maxLengthByScreen = (int) Math.sqrt(Math.pow(size.x, 2) + Math.pow(size.y, 2));

        Canvas canvas = new Canvas();
        int max = Math.min(canvas.getMaximumBitmapWidth(), canvas.getMaximumBitmapHeight());
        if (max > 0) {
            maxLengthByScreen = Math.min(maxLengthByScreen, max);
        }

        int maxLengthByGl = OpenGlUtils.getMaxTextureSize();
        if (maxLengthByGl > 0) {
            maxLengthByScreen = Math.min(maxLengthByScreen, maxLengthByGl);
        }

        Log.d("BitmapLoadUtils", "maxBitmapSize: " + maxLengthByScreen);
        return maxLengthByScreen;
    }
}
