package com.syneno.function.collage;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Taps, scrolls, flings, long presses and double taps of one cell, detected by the platform's
 * GestureDetector with the same constructor and listener shape.
 */
public class CollageGestureDetector
{
    private final GestureDetector detector;

    /**
     * Every callback is optional, as in GestureDetector.SimpleOnGestureListener.
     */
    public static class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
    }

    /**
     * ignoreMultitouch is the platform's old flag, which GestureDetector no longer reads: events
     * with a second pointer still reach the detector, which then cancels taps and long presses.
     */
    public CollageGestureDetector(Context context, GestureListener listener, Handler handler, boolean ignoreMultitouch)
    {
        this.detector = new GestureDetector(context, listener, handler);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        return this.detector.onTouchEvent(event);
    }
}
