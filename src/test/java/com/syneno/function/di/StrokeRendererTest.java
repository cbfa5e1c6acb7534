/*
 * Drives StrokeRenderer, the shared instance, in two ways: its per-frame alpha over a loop, and
 * renderStrokes, which moves each mesh point's warped position according to the elapsed time while
 * anchor points keep theirs.
 */
package com.syneno.function.di;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.syneno.function.di.engine.StrokeRenderer;
import com.syneno.function.di.model.Point;
import com.syneno.function.di.util.TriangleMesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StrokeRendererTest {

    @Test
    public void alphaFadesInAndOutOverTheLoop() {
        StrokeRenderer renderer = StrokeRenderer.getInstance();
        // Over a 10-frame loop the alpha rises from 0 at frame 0 to 102 (0.4 of 255) at frame 2
        // and to 255 at frame 5, then falls back to 153 (0.6 of 255) at frame 7.
        assertEquals(0, renderer.computeAlpha(10, 0));
        assertEquals(102, renderer.computeAlpha(10, 2));
        assertEquals(255, renderer.computeAlpha(10, 5));
        assertEquals(153, renderer.computeAlpha(10, 7));
    }

    @Test
    public void movingPointsTravelFromTheMirroredStartToTheirEndAndAnchorsStay() {
        TriangleMesh mesh = new TriangleMesh(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // The start is 40 and the end is 60, so the mirrored start is 40-(60-40)=20; the x values
        // expected below at 0, 500 and 1000 ms are 20, 40 and 60.
        Point moving = new Point(40, 50, 60, 50);
        // The flag marks an anchor, whose warped x must stay at 20 after every render.
        Point anchor = new Point(20, 20, true);
        mesh.addPoint(moving);
        mesh.addPoint(anchor);
        StrokeRenderer renderer = StrokeRenderer.getInstance();

        // The same point is rendered three times across a 1000 ms run, and each call overwrites
        // its warped position.
        renderer.renderStrokes(mesh, 1000, 30, 0, Bitmap.Config.ARGB_8888);
        assertEquals(20f, moving.getWarpedX(), 0.01f);
        renderer.renderStrokes(mesh, 1000, 30, 500, Bitmap.Config.ARGB_8888);
        assertEquals(40f, moving.getWarpedX(), 0.01f);
        renderer.renderStrokes(mesh, 1000, 30, 1000, Bitmap.Config.ARGB_8888);
        assertEquals(60f, moving.getWarpedX(), 0.01f);
        assertEquals(20f, anchor.getWarpedX(), 0f);
    }
}
