package com.syneno.utils;

import android.content.res.Resources;

/** Touch distances in pixels, from the screen's density. */
public class TouchConfig {
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /** A finger that moved less than this is still a tap. */
    public static final float MOVE_THRESHOLD = 8 * DENSITY;
    /** Extra reach around a handle that still hits it. */
    public static final float HANDLE_TOUCH_PADDING = 10 * DENSITY;
}
