/*
 * Exercises BitmapFaceTask's two steps: detectFromBitmap runs the search and deliverResult passes
 * its outcome to the FaceCallback. The tests call both steps one after the other on the test
 * thread. A plain grey picture must end in onError with code 3. Under a shadow that reports two
 * faces, onFaceFound must get control points taken from the face nearest the picture's centre.
 */
package com.syneno.function.camera.face;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.FaceDetector;

import com.syneno.function.camera.contour.ControlPoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BitmapFaceTaskTest {

    @Test
    public void pictureWithoutAFaceReportsErrorThree() {
        // A one-element array lets the anonymous callback store the code; a captured local must be
        // effectively final and so cannot be reassigned.
        int[] error = {-1};
        BitmapFaceTask task = new BitmapFaceTask(new FaceCallback() {
            @Override
            public void onError(int code) {
                error[0] = code;
            }

            @Override
            public void onFaceFound(ControlPoints points) {
                throw new AssertionError("no face expected");
            }
        });
        Bitmap blank = Bitmap.createBitmap(101, 80, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.GRAY);

        // Calling the two steps directly runs detection and delivery in order on this thread, and
        // the assertion runs after both.
        task.deliverResult(task.detectFromBitmap(blank));

        assertEquals(3, error[0]);
    }

    /**
     * Two faces in a 200 x 200 picture: the first right below the centre, the second nearer to it
     * though further off across.
     */
    @Test
    @Config(shadows = ShadowTwoFaces.class)
    public void groupPictureGetsTheMarkersOfTheFaceNearestTheCentre() {
        // Holds the points that onFaceFound receives; onError fails the test straight away.
        ControlPoints[] found = {null};
        BitmapFaceTask task = new BitmapFaceTask(new FaceCallback() {
            @Override
            public void onError(int code) {
                throw new AssertionError("a face expected, got error " + code);
            }

            @Override
            public void onFaceFound(ControlPoints points) {
                found[0] = points;
            }
        });
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);

        task.deliverResult(task.detectFromBitmap(picture));

        // Centre (100, 100): face 0 at (100, 160) is 60 px away and face 1 at (140, 105) is about
        // 40.3 px away, so face 1 is chosen. Its left end point is expected at 140 minus half the
        // 40 px eye distance, on the mid point's y of 105.
        assertEquals(140 - 20, found[0].getLeftEndPoint().x);
        assertEquals(105, found[0].getLeftEndPoint().y);
    }

    /** The device's face search, native code that does not run here: faces at (100, 160) and (140, 105). */
    @Implements(FaceDetector.class)
    public static class ShadowTwoFaces {
        /**
         * Returns two faces for every bitmap without running the native search.
         */
        @Implementation
        protected int fft_detect(Bitmap bitmap) {
            return 2;
        }

        /**
         * Fills each Face's private fields by index: mid point (100, 160) for index 0, (140, 105)
         * for any other, and eye distance 40 for both.
         */
        @Implementation
        protected void fft_get_face(FaceDetector.Face face, int index) {
            ReflectionHelpers.setField(face, "mMidPointX", index == 0 ? 100f : 140f);
            ReflectionHelpers.setField(face, "mMidPointY", index == 0 ? 160f : 105f);
            ReflectionHelpers.setField(face, "mEyesDist", 40f);
        }
    }
}
