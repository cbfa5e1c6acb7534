package com.syneno.function.camera.contour;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContourMathTest {

    /** Index of node (column i, row j) x in a grid of 11 nodes per row. */
    private static int x(int i, int j) {
        return (j * 11 + i) * 2;
    }

    @Test
    public void trackPullsNearbyMeshNodesAlongTheStrokeWithFalloff() {
        // 100 x 100 image in 10-pixel cells: node (i, j) sits at pixel (10 i, 10 j).
        CameraPreview preview = new CameraPreview(100, 100);
        preview.setTargetSize(new Size2(10, 10));
        preview.createTracker();
        float[] points = preview.tracker.points;

        // One step: target (60, 50), anchor (70, 50), range 30 px = 3 cells.
        preview.track(Vector2.create(50, 50), Vector2.create(60, 50), 30);

        assertEquals(0.4f, points[x(6, 5)], 1e-4f);          // full shift: 60 -> 70 px
        assertEquals(0.0f, points[x(6, 5) + 1], 1e-4f);      // shift is along x only
        assertEquals(76.667f / 50 - 1, points[x(7, 5)], 1e-3f); // one cell away: 2/3 of it
        assertEquals(0.8f, points[x(9, 5)], 1e-4f);          // at the range: unmoved
        assertEquals(-0.8f, points[x(1, 1)], 1e-4f);
    }

    @Test
    public void regionScalesThenClipsToTheBuffer() {
        Region2 region = new Region2(-10, 20, 50, 100).scaleAndClip(0.5f, 20, 40);
        assertEquals(0f, region.origin.x, 0f);
        assertEquals(10f, region.origin.y, 0f);
        assertEquals(20, region.size.width);
        assertEquals(30, region.size.height);
    }
}
