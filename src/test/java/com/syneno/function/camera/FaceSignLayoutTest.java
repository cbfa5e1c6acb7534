package com.syneno.function.camera;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syneno.R;
import com.syneno.function.camera.contour.ControlPoints;
import com.syneno.function.edit.ui.FaceSignLayout;
import com.syneno.function.edit.ui.SignView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceSignLayoutTest {

    @Test
    public void markersSitOnTheirLandmarks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_placemarkers);
        ImageView image = activity.findViewById(R.id.marker_iv);
        FaceSignLayout signs = activity.findViewById(R.id.marker_fml);
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        image.setLayoutParams(new RelativeLayout.LayoutParams(200, 200));
        image.setImageBitmap(photo);
        ControlPoints points = new ControlPoints();
        points.setLeftEndPoint(new Point(70, 80));
        points.setRightEndPoint(new Point(130, 80));
        points.setMidPoint(new Point(100, 130));
        points.setControlPoint(new Point(100, 170));

        signs.bind(photo, image, points);
        View root = (View) signs.getParent();
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 400);

        // layout order: eye centre, eye side, mouth, chin
        int[][] expected = {{70, 80}, {130, 80}, {100, 130}, {100, 170}};
        for (int i = 0; i < expected.length; i++) {
            SignView sign = (SignView) signs.getChildAt(i);
            Point mark = sign.getMarkCenter();
            assertEquals(expected[i][0], sign.getLeft() + mark.x);
            assertEquals(expected[i][1], sign.getTop() + mark.y);
        }
    }
}
