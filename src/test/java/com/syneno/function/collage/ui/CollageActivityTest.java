package com.syneno.function.collage.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.android.absbase.AppContext;
import com.syneno.R;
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {

    /** Opens the editor the way the gallery's Next does, with count solid photos 40+i wide. */
    static CollageActivity open(int count) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        ArrayList<BitmapBean> picks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(app.getCacheDir(), "pick" + i + ".png");
            Bitmap photo = Bitmap.createBitmap(40 + i, 40, Bitmap.Config.ARGB_8888);
            photo.eraseColor(0xFF102030 + i * 0x202020);
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            BitmapBean bean = new BitmapBean();
            bean.path = file.getPath();
            picks.add(bean);
        }
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        CollageActivity.startFromImages(gallery, picks, 106, "main", 0);
        Intent started = shadowOf(gallery).getNextStartedActivity();
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static List<CollageItem> cells(CollageActivity activity) {
        CollageRelativeLayout canvas = activity.findViewById(R.id.collage_layout);
        List<CollageItem> cells = new ArrayList<>();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof CollageItem) cells.add((CollageItem) canvas.getChildAt(i));
        }
        return cells;
    }

    @Test
    public void opensWithThreePicksInThreeCells() throws Exception {
        CollageActivity activity = open(3);
        View canvas = activity.findViewById(R.id.collage_layout);
        System.out.println("canvas " + canvas.getWidth() + "x" + canvas.getHeight());
        List<CollageItem> cells = cells(activity);
        assertEquals(3, cells.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(40 + i, cells.get(i).getBitmapById(0).getWidth());
        }
    }
}
