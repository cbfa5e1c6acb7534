package com.syneno.function;

/** Sizes measured against the screen. */
public class ScreenUtils {

    /** Pixels on the screen: width times height. */
    public static float getScreenArea() {
        return (float) com.android.absbase.utils.ScreenUtils.getScreenWidth()
                * com.android.absbase.utils.ScreenUtils.getScreenHeight();
    }

    /**
     * The factor to divide both sides of a width x height picture by so that it covers at most
     * maxScreens screens of pixels; 1 when it already does.
     */
    public static float computeScale(int width, int height, float maxScreens) {
        float ratio = (float) Math.sqrt((float) width * height / (getScreenArea() * maxScreens));
        return ratio > 1.0f ? ratio : 1.0f;
    }
}
