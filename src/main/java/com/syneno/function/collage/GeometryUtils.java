/*
 * Plane geometry helpers for the collage. They compute the angle at a vertex from three points, a
 * line's direction angle in the 0..360 range by quadrant, the bounding box of four points, and the
 * quadrant of a direction vector. getQuadrant returns the 1..4 codes that getLineAngle switches
 * on, treating a negative dy as upward.
 */
package com.syneno.function.collage;

import android.graphics.RectF;

import com.syneno.function.collage.layout.Line;

public class GeometryUtils
{

    // Angle in degrees at (x, y) between the points (cx, cy) and (dx, dy), by the law of cosines.
    public static double angleBetween(float x, float y, float cx, float cy, float dx, float dy)
    {
        float k = dx - cx;
        float ky = dy - cy;
        double ac = Math.sqrt(k * k + ky * ky);
        k = dx - x;
        ky = dy - y;
        double ab = Math.sqrt(k * k + ky * ky);
        k = x - cx;
        ky = y - cy;
        double bc = Math.sqrt(k * k + ky * ky);
        // Clamping the cosine to [-1, 1] keeps acos from giving NaN on rounding error. For vertex
        // (0, 0) with (1, 0) and (0, 1), the sides are 1, 1 and √2, the cosine is 0 and the result
        // is 90.
        double angleA = Math.acos(Math.max(Math.min((bc * bc + ab * ab - ac * ac) / (2.0f * ab * bc), 1.0d), -1.0d));
        double angleADegrees = Math.toDegrees(angleA);
        return angleADegrees;
    }

    public static double getLineAngle(Line line, int quadrant)
    {
        double result = 180.0;

        // Axis-aligned lines skip the slope and map straight from the quadrant: 1 gives 0, 2 gives
        // 90, 3 gives 180, 4 gives 270, and any other value gives 0.
        if ((line.isVertical()) || (line.isHorizontal()))
        {
            switch (quadrant)
            {
                case 1:
                    result = 0.0;
                    break;

                case 2:
                    result = 90.0;
                    break;

                case 3:
                    result = 180.0;
                    break;

                case 4:
                    result = 270.0;
                    break;

                default:
                    result = 0.0;
            }
        }
        else
        {
            // The slope's angle is folded into 0..90 and then placed by quadrant. A slope of 1
            // gives 45, which stays 45 in quadrants 1 and 0 and becomes 135 in 2, 225 in 3 and 315
            // in 4.
            result = Math.abs(Math.toDegrees(Math.atan(line.getSlope())));
            switch (quadrant)
            {
                case 2:
                    result = 180.0 - result;
                    break;
                case 3:
                    result = 180.0 + result;
                    break;
                case 4:
                    result = 360.0 - result;
                    break;

            }
        }

        return result;
    }

    public static RectF boundsOf(float[] p1, float[] p2, float[] p3, float[] p4)
    {
        RectF rect = new RectF();

        // Starts as a zero-size rectangle at p1, so the unions grow it to cover all four points.
        rect.set(p1[0], p1[1], p1[0], p1[1]);
        rect.union(p2[0], p2[1]);
        rect.union(p3[0], p3[1]);
        rect.union(p4[0], p4[1]);

        return rect;
    }

    /**
     * The boundaries are split so that each nonzero vector lands in exactly one quadrant: (1, 0)
     * is 1, (0, -1) is 2, (-1, 0) is 3 and (0, 1) is 4. Only (0, 0) returns 0.
     */
    public static int getQuadrant(float dx, float dy)
    {
        if ((dx > 0.0f) && (dy <= 0.0f))
        {
            return 1;
        }
        if ((dx <= 0.0f) && (dy < 0.0f))
        {
            return 2;
        }
        if ((dx < 0.0f) && (dy >= 0.0f))
        {
            return 3;
        }

        if ((dx >= 0.0f) && (dy > 0.0f))
        {
            return 4;
        }

        return 0;
    }

}
