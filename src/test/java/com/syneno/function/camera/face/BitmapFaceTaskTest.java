package com.syneno.function.camera.face;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.syneno.function.camera.contour.ControlPoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapFaceTaskTest {

    @Test
    public void pictureWithoutAFaceReportsErrorThree() {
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

        task.deliverResult(task.detectFromBitmap(blank));

        assertEquals(3, error[0]);
    }
}
