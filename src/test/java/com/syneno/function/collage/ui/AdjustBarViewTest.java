/*
 * Inflates the collage adjust bar, lays it out 1016 px wide with a -100 to 100 range, and sends
 * touch events straight to its seek bar. The listener must get two reports: 25 for the press a
 * quarter along the track and 100 for the drag past its end. The up event at the same place adds
 * no third report.
 */
package com.syneno.function.collage.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.android.absbase.AppContext;
import com.syneno.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdjustBarViewTest {

    @Test
    public void draggingTheSeekBarReportsProgressAlongTheTrack() {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        AdjustBarView bar = (AdjustBarView) LayoutInflater.from(context).inflate(R.layout.collage_adjust_bar, null);
        // Collects every value the listener receives, in order, so the number of reports is
        // checked too.
        final List<Integer> progress = new ArrayList<>();
        bar.setOnProgressListener(new AdjustBarView.OnProgressListener() {
            @Override
            public void onProgress(int value) {
                progress.add(value);
            }
        });
        bar.setRange(-100f, 100f);
        // Exact width, unspecified height: the bar measures its own height, which layout then
        // uses.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1016, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 1016, bar.getMeasuredHeight());

        View seekBar = bar.findViewById(R.id.collage_adjust_seekbar);
        // The seek bar's vertical centre in its own coordinates, since events go to it directly
        // rather than through the window.
        float y = seekBar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // With an 8 px thumb radius the track runs from x = 8 to x = 1008.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 258, y, 0));
        // x 2000 is past the track's end at 1008, so the progress is clamped to the top.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2000, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2000, y, 0));

        // The listener reports the position along the track in percent, not a value in the set
        // range: x 258 is 250 of the track's 1000 px past x 8, which gives 25.
        assertEquals(2, progress.size());
        assertEquals(25, (int) progress.get(0));
        assertEquals(100, (int) progress.get(1));
    }
}
