package com.syneno.function.di.util;

import android.graphics.RectF;

public class GeometryUtils {
    // general geometry functions

    // RectF to Points flattened [x, y, x, y, x, y, x, y]
    public static float[] rectToPoints(RectF src) {
        // Order is top-left, top-right, bottom-right, bottom-left.
        return new float[]{
                src.left, src.top,
                src.right, src.top,
                src.right, src.bottom,
                src.left, src.bottom
        };
    }

    // returns the lengths of the first two edges of a flattened quad
    public static float[] segmentLengths(float[] src) {
        // For rectToPoints output these are the width (top edge) and the height (right edge).
        float lenA = (float) Math.sqrt(Math.pow(src[0] - src[2], 2) + Math.pow(src[1] - src[3], 2));
        float lenB = (float) Math.sqrt(Math.pow(src[2] - src[4], 2) + Math.pow(src[3] - src[5], 2));

        return new float[] {lenA, lenB};
    }

    public static float[] center(RectF src) {
        return new float[]{src.centerX(), src.centerY()};
    }

    public static RectF boundsOf(float[] points) {
        float left = Float.POSITIVE_INFINITY, right = Float.NEGATIVE_INFINITY;
        float top = Float.POSITIVE_INFINITY, bottom = Float.NEGATIVE_INFINITY;

        // Reads x,y pairs, and a trailing odd element is ignored. An empty array leaves infinite
        // bounds.
        for (int index = 1; index < points.length; index += 2) {
            // Rounds to one decimal, e.g. 3.14 becomes 3.1.
            float x = Math.round(points[index - 1] * 10) / 10f;
            float y = Math.round(points[index] * 10) / 10f;

            left = x < left ? x : left;
            top = y < top ? y : top;
            right = x > right ? x : right;
            bottom = y > bottom ? y : bottom;
        }

        RectF bounds = new RectF(left, top, right, bottom);
        bounds.sort(); // sort to normalize

        return bounds;
    }
}
