/*
 * Cubic easing in t, b, c, d form (time, start, change, duration); each returns b at t = 0 and b +
 * c at t = d.
 */
package com.syneno.function.di.util;

public final class Easing {

    public static float easeOutCubic (float t, float b, float c, float d) {
        return c * ((t = t / d - 1) * t * t + 1) + b;
    }

    public static float easeInOutCubic(float t, float b, float c, float d) {
        if ((t /= d / 2) < 1) return c / 2 * t * t * t + b;

        return c / 2 * ((t -= 2) * t * t + 2) + b;
    }
}
