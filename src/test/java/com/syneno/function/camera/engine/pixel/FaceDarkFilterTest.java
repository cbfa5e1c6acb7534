/*
 * Checks the face-ageing pixel pipeline on flat-colour bitmaps. The first test puts eye and mouth
 * landmarks on the CameraEngine obtained for the context, runs applyShading on a mesh, then runs
 * darkenFace and drawFeatures in that order. It expects the eye and mouth spots darker than a far
 * corner and the red-to-blue gap narrower than the source's 70. The second test runs a single
 * BitmapProcessor colour shift on one pixel and checks the result when a channel is pushed below
 * zero.
 */
package com.syneno.function.camera.engine.pixel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import com.syneno.R;
import com.syneno.function.camera.contour.CameraPreview;
import com.syneno.function.camera.contour.ControlPoints;
import com.syneno.function.camera.contour.Size2;
import com.syneno.function.camera.contour.Triplet;
import com.syneno.function.camera.engine.CameraEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceDarkFilterTest {

    /**
     * Plain mean of the three colour channels with alpha ignored, used only to compare which pixel
     * is darker.
     */
    private static int brightness(int color) {
        return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
    }

    @Test
    public void agingDarkensTheFaceAtTheGivenLandmarks() {
        Context context = RuntimeEnvironment.getApplication();
        int width = 300;
        int height = 360;
        Bitmap face = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(220, 180, 150));
        // Eye ends 80 px apart on y 150, a mid point at (150, 230) and a control point below it.
        // The filter calls take no landmarks as arguments, so these must be on the engine before
        // those calls run.
        ControlPoints points = new ControlPoints();
        points.setLeftEndPoint(new Point(110, 150));
        points.setRightEndPoint(new Point(190, 150));
        points.setMidPoint(new Point(150, 230));
        points.setControlPoint(new Point(150, 290));
        CameraEngine.getInstance(context).setStats(points);
        CameraEngine.getInstance(context).getParams().setEyeDistance(80);

        CameraPreview mesh = new CameraPreview(width, height);
        // Mesh cells are 300 / 30 = 10 px square. createTracker is called after setTargetSize, so
        // the tracker is made for that cell size.
        mesh.setTargetSize(new Size2(width / 30, width / 30));
        mesh.createTracker();
        FaceDarkFilter.applyShading(context, mesh, width, height);
        Bitmap darkened = FaceDarkFilter.darkenFace(context, width, height, face, R.drawable.face_cloud_70);
        // drawFeatures draws onto the canvas it is given, so it gets a mutable ARGB copy of
        // darkenFace's output with a canvas over that copy.
        Bitmap canvasBitmap = darkened.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap result = FaceDarkFilter.drawFeatures(context, width, height, new Canvas(canvasBitmap), canvasBitmap, 70);

        assertEquals(width, result.getWidth());
        assertEquals(height, result.getHeight());
        // Corner (5, 5) is far from every landmark and is the reference. (110, 150) is the left
        // eye end and (150, 232) lies just below the mid point.
        int corner = result.getPixel(5, 5);
        int leftEye = result.getPixel(110, 150);
        int mouth = result.getPixel(150, 232);
        assertTrue(brightness(leftEye) < brightness(corner));
        assertTrue(brightness(mouth) < brightness(corner));
        // the whole picture loses colour
        assertTrue(Color.red(corner) - Color.blue(corner) < 220 - 150);
    }

    /** A feature's colour shift, as drawRegion runs it, that takes a channel below zero. */
    @Test
    public void colourShiftBelowZeroLeavesTheFeaturePixelDark() {
        Bitmap feature = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        feature.eraseColor(Color.rgb(100, 50, 5));
        BitmapProcessor processor = new BitmapProcessor(feature);
        // splitCached and both lightness fields are set by hand, to 227 on each side, the same
        // values passed as the call's last two arguments.
        processor.splitCached = true;
        processor.leftLightness = 227;
        processor.rightLightness = 227;
        // One Triplet is passed for both sample arguments.
        Triplet sample = new Triplet(200, 100, 60);

        processor.applyColorShift(sample, sample, 0.6f, 227, 227);

        // blue 5 - 24 is clamped to 0 instead of spilling into the other channels
        assertEquals(Color.rgb(132, 41, 0), processor.toBitmap().getPixel(0, 0));
    }
}
