/*
 * Routes touch events to gesture detectors by pointer count and turns their callbacks into
 * coordinate-based calls on a CollageListener. One-finger events drive the collage gesture
 * detector and the tap dispatcher; two-finger events drive the com.K.K.K.s and com.K.K.K.a
 * detectors. Inner handler classes adapt each detector's callbacks, passing positions, deltas or
 * detector values on to the listener. onTouchEvent and handleTouch route events differently, so a
 * caller feeds each event through only one of them.
 */
package com.syneno.function.collage;

import android.content.Context;
import android.view.MotionEvent;

import com.syneno.function.util.TouchStateDispatcher;

public class CollageTouchHandler
{

    private static final String TAG = "com.syneno.function.collage.a";
    private final CollageListener listener;
    private final CollageGestureDetector collageGestures;
    private final com.K.K.K.s scaleGestures;
    private final TouchStateDispatcher tapGestures;
    private final com.K.K.K.a rotateGestures;


    public CollageTouchHandler(Context context, CollageListener listener)
    {
        this.listener = listener;
        this.collageGestures = new CollageGestureDetector(context, new GestureHandler(), null, true);

        this.scaleGestures = new com.K.K.K.s(context, new ScaleHandler());
        this.tapGestures = new TouchStateDispatcher(new TapHandler());
        this.rotateGestures = new com.K.K.K.a(context, new RotationHandler());
    }

    /**
     * Events with three or more pointers are ignored. Any exception from a detector is swallowed
     * here, so it never reaches the caller.
     */
    public void onTouchEvent(MotionEvent event)
    {
        try
        {
            int pointerCount = event.getPointerCount();
            if (pointerCount == 1)
            {
                this.collageGestures.onTouchEvent(event);
                this.tapGestures.onTouchEvent(event);
            }
            else if (pointerCount == 2)
            {
                this.scaleGestures.K(event);
                this.rotateGestures.K(event);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Unlike onTouchEvent, every event reaches the collage detector whatever its pointer count,
     * two-pointer events go only to com.K.K.K.s, and exceptions propagate to the caller.
     */
    public void handleTouch(MotionEvent event)
    {
        int pointerCount = event.getPointerCount();

        this.collageGestures.onTouchEvent(event);
        if (pointerCount == 1)
        {
            this.tapGestures.onTouchEvent(event);
        }
        else if (pointerCount == 2)
        {
            this.scaleGestures.K(event);
        }
    }

    /**
     * The listener receives plain view coordinates. Its boolean results are handed back to
     * whichever detector made the call.
     */
    public static abstract interface CollageListener {

        public abstract boolean onDown(float x, float y);

        public abstract boolean onSingleTapConfirmed(float x, float y);

        public abstract boolean onScroll(float x, float y, float distanceX, float distanceY, float offsetX, float offsetY);

        public abstract boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        public abstract boolean onDoubleTap(float x, float y);

        public abstract void onSingleTap(float x, float y);

        public abstract void onTapUp(float x, float y);

        public abstract boolean onScale(float focusX, float focusY, float scaleFactor);

        public abstract boolean onMoveBegin(float focusX, float focusY);

        public abstract void onScaleEnd();

        public abstract void onLongPress(float x, float y);

        public abstract boolean onRotate(float degrees);

        public abstract boolean onRotateBegin();

        public abstract void onRotateEnd();
    }

    /**
     * Adapts com.K.K.K.a callbacks: K passes the detector's a() value to onRotate as degrees, a
     * maps to onRotateBegin and s maps to onRotateEnd.
     */
    private class RotationHandler implements com.K.K.K.a.K
    {
        @Override
        public boolean K(com.K.K.K.a detector)
        {
            return listener.onRotate(detector.a());
        }

        @Override
        public boolean a(com.K.K.K.a detector)
        {
            return listener.onRotateBegin();
        }

        @Override
        public void s(com.K.K.K.a detector)
        {
            listener.onRotateEnd();
        }
    }

    /**
     * Passes the detector's K() and a() values as the focus point to both onMoveBegin and onScale,
     * with s() as the scale factor; s(...) maps to onScaleEnd.
     */
    private class ScaleHandler extends com.K.K.K.s.a
    {
        @Override
        public boolean a(com.K.K.K.s detector)
        {
            return listener.onMoveBegin(detector.K(), detector.a());
        }

        @Override
        public boolean K(com.K.K.K.s detector)
        {
            return listener.onScale(detector.K(), detector.a(), detector.s());
        }

        @Override
        public void s(com.K.K.K.s detector)
        {
            listener.onScaleEnd();
        }
    }

    private class GestureHandler extends CollageGestureDetector.GestureListener
    {

        @Override
        public boolean onDown(MotionEvent event)
        {
            return listener.onDown(event.getX(), event.getY());
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event)
        {
            return listener.onSingleTapConfirmed(event.getX(), event.getY());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // Offsets are measured from the first down event. With e1 at (10, 20) and e2 at (40,
            // 5), onScroll gets position (40, 5) and offset (30, -15), together with the
            // detector's per-call distances.
            return listener.onScroll(e2.getX(), e2.getY(), distanceX, distanceY, e2.getX() - e1.getX(),
                    e2.getY() - e1.getY());
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            return listener.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent event)
        {
            return listener.onDoubleTap(event.getX(), event.getY());
        }

        @Override
        public void onLongPress(MotionEvent event)
        {
            listener.onLongPress(event.getX(), event.getY());
        }
    }

    /**
     * onPress maps to onSingleTap and onRelease to onTapUp, so onSingleTap fires when the finger
     * goes down.
     */
    private class TapHandler implements TouchStateDispatcher.TouchListener
    {
        @Override
        public void onPress(MotionEvent event)
        {
            listener.onSingleTap(event.getX(), event.getY());
        }

        @Override
        public void onRelease(MotionEvent event)
        {
            listener.onTapUp(event.getX(), event.getY());
        }
    }
}
