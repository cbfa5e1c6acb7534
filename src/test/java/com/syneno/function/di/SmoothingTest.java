/*
 * Checks two path helpers through their results: PathSmoother turns a closed outline into pairs of
 * control points, and the Easing cubic curves return their begin and end values.
 */
package com.syneno.function.di;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import com.syneno.function.di.util.Easing;
import com.syneno.function.di.util.PathSmoother;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SmoothingTest {

    @Test
    public void smoothingAClosedSquarePlacesControlPointsAroundEachCorner() {
        Point[] square = {new Point(0, 0), new Point(100, 0), new Point(100, 100), new Point(0, 100)};
        // With a factor of 0 the four corners give eight points, two per corner, and the first
        // pair both sit on the second corner, (100, 0).
        Point[] exact = PathSmoother.smooth(Arrays.asList(square), 0);
        assertEquals(8, exact.length);
        assertEquals(square[1], exact[0]);
        assertEquals(square[1], exact[1]);

        // With factor 1 the pair for corner (100, 0) moves 25 units off it along each axis, to
        // (75, -25) and (125, 25), one point on each side of the corner.
        Point[] smooth = PathSmoother.smooth(Arrays.asList(square), 1);
        assertEquals(new Point(75, -25), smooth[0]);
        assertEquals(new Point(125, 25), smooth[1]);
    }

    @Test
    public void easingStartsAtBeginAndEndsAtBeginPlusChange() {
        // The arguments are time, begin, change and duration, so t=0 gives begin 10 and t=2 gives
        // 10+20=30; the in-out curve passes the midpoint 20 at t=1.
        assertEquals(10f, Easing.easeOutCubic(0, 10, 20, 2), 1e-4f);
        assertEquals(30f, Easing.easeOutCubic(2, 10, 20, 2), 1e-4f);
        assertEquals(20f, Easing.easeInOutCubic(1, 10, 20, 2), 1e-4f);
        assertEquals(30f, Easing.easeInOutCubic(2, 10, 20, 2), 1e-4f);
    }
}
