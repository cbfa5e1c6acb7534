/*
 * Checks that the shutter view tells a tap from a hold. A quick down/up calls onTakePicture, while
 * a down held past the long-press timeout calls onStartRecord and the following up calls
 * onStopRecord. The listener appends each callback's word to a shared builder, so the final string
 * records the calls in order.
 */
package com.syneno.ui.view.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.absbase.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TakePictureViewTest {

    /**
     * JUnit makes a new instance for each test method, so the builder starts empty.
     */
    private final StringBuilder actions = new StringBuilder();

    @Test
    public void tapTakesAPictureAndHoldRecords() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AppContext is initialised with the activity before the view is constructed.
        AppContext.init(activity);
        TakePictureView shutter = new TakePictureView(activity);
        activity.setContentView(shutter);
        shutter.setMTakePictureActionListener(new TakePictureActionListener() {
            @Override public void onTakePicture() { actions.append("picture "); }
            @Override public void onStartRecord() { actions.append("start "); }
            @Override public void onStopRecord() { actions.append("stop "); }
            @Override public void onScroll(MotionEvent first, MotionEvent current, float dx, float dy) { }
        });

        touch(shutter, MotionEvent.ACTION_DOWN);
        touch(shutter, MotionEvent.ACTION_UP);
        // One second between gestures lets the tap finish before the hold begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(shutter, MotionEvent.ACTION_DOWN);
        // The long-press timeout plus 100 ms ensures the hold has passed the threshold before the
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(shutter, MotionEvent.ACTION_UP);

        assertEquals("picture start stop ", actions.toString());
    }

    private static void touch(TakePictureView view, int action) {
        // Down time and event time are both the current clock, and each event is dispatched at the
        // same point.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }
}
