package com.syneno.function.collage;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Taps, scrolls, flings, long presses and double taps of one cell, detected by the platform's
 * GestureDetector with the same constructor and listener shape. The listener's onDown is the
 * press of a completed single tap (the platform's onSingleTapUp): the collage selects a cell for
 * editing on it, which stops further gestures, so a press that goes on to drag must not select.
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
    public CollageGestureDetector(Context context, final GestureListener listener, Handler handler, boolean ignoreMultitouch)
    {
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                return listener.onDown(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                return listener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                return listener.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                return listener.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                return listener.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                listener.onLongPress(e);
            }
        }, handler);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        return this.detector.onTouchEvent(event);
    }
}
