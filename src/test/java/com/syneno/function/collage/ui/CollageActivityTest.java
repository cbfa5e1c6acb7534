package com.syneno.function.collage.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.android.absbase.AppContext;
import com.syneno.bean.BitmapBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {

    @Test
    public void opensWithThreePicksInThreeCells() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        ArrayList<BitmapBean> picks = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File file = new File(app.getCacheDir(), "pick" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40 + i, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            BitmapBean bean = new BitmapBean();
            bean.path = file.getPath();
            picks.add(bean);
        }
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        CollageActivity.startFromImages(gallery, picks, 106, "main", 0);
        Intent started = shadowOf(gallery).getNextStartedActivity();
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, started).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        CollageRelativeLayout canvas = (CollageRelativeLayout) content.getChildAt(0);
        canvas.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 900, 900);
        int cells = 0;
        for (int i = 0; i < canvas.getChildCount(); i++) {
            View child = canvas.getChildAt(i);
            if (child instanceof CollageItem) {
                assertEquals(40 + cells, ((CollageItem) child).getBitmapById(0).getWidth());
                cells++;
            }
        }
        assertEquals(3, cells);
    }
}
