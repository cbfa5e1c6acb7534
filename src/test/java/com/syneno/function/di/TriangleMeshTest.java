/*
 * Builds a TriangleMesh over a 100×80 bitmap, adds points to it and then removes one, checking
 * that the number of triangles follows the number of inner points.
 */
package com.syneno.function.di;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.syneno.function.di.model.Point;
import com.syneno.function.di.util.TriangleMesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TriangleMeshTest {

    @Test
    public void eachInnerPointAddsTwoTrianglesAndRemovingTakesThemAway() {
        TriangleMesh mesh = new TriangleMesh(Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888));
        Point middle = new Point(50, 40, false);
        mesh.addPoint(new Point(20, 60, false));
        mesh.addPoint(middle);
        mesh.addPoint(new Point(80, 60, true));
        // The two inner points and one anchor give eight triangles.
        assertEquals(8, mesh.getTriangles().size());

        // Removing the middle point takes away its two triangles (8 to 6) and its entry in the
        // point list.
        mesh.removePoints(Collections.singletonList(middle));
        assertEquals(6, mesh.getTriangles().size());
        assertEquals(2, mesh.getPoints().size());
    }
}
