/*
 * Checks GraffitoView on a 100 by 100 layout: a stroke paints the view's own layer bitmap, undo
 * clears it, and drawing with no source picture leaves the canvas transparent. Touches are fed
 * straight to onTouchEvent, and pixels are read from getBitmap or from a bitmap the view is drawn
 * into.
 */
package com.syneno.function.graffiti;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.absbase.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraffitoViewTest {

    @Test
    public void strokePaintsThePaintedLayerAndUndoClearsIt() {
        GraffitoView view = laidOutView();
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        // The photo is white, so transparent pixels below show that getBitmap returns the painted
        // layer and not the photo.
        view.setSourceBitmap(photo);
        view.setBrushColor(Color.RED);
        view.setBrushWidth(10f);

        // A horizontal stroke along y = 50 from x = 20 to 80.
        touch(view, MotionEvent.ACTION_DOWN, 20, 50);
        touch(view, MotionEvent.ACTION_MOVE, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 80, 50);
        touch(view, MotionEvent.ACTION_UP, 80, 50);

        // The whole down-move-up gesture counts as one step.
        assertEquals(1, view.getStepCount());
        // (50, 50) lies on the stroke. (50, 20) is 30 pixels above it, outside a brush 10 wide, so
        // it stays transparent.
        assertEquals(Color.RED, view.getBitmap().getPixel(50, 50));
        assertEquals(Color.TRANSPARENT, view.getBitmap().getPixel(50, 20));

        view.undo();

        assertEquals(0, view.getStepCount());
        assertEquals(Color.TRANSPARENT, view.getBitmap().getPixel(50, 50));
    }

    @Test
    public void drawsBeforeAnyPictureIsSet() {
        GraffitoView view = laidOutView();
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

        view.draw(new Canvas(screen));

        // With no source bitmap set, draw paints nothing at the center.
        assertEquals(Color.TRANSPARENT, screen.getPixel(50, 50));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event uses metaState 0 and the same down and event time; it skips the view's
        // dispatch and goes straight to onTouchEvent.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /** A doodle view laid out at 100 x 100. */
    private static GraffitoView laidOutView() {
        // The app context is set before the view is constructed.
        AppContext.init(RuntimeEnvironment.getApplication());
        GraffitoView view = new GraffitoView(RuntimeEnvironment.getApplication());
        // Measuring and laying out at exactly 100 by 100 gives the view its size before any touch
        // or draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        return view;
    }
}
