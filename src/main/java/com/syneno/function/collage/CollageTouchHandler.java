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


    public CollageTouchHandler(Context paramContext, CollageListener paramL)
    {
        this.listener = paramL;
        this.collageGestures = new CollageGestureDetector(paramContext, new GestureHandler(), null, true);

        this.scaleGestures = new com.K.K.K.s(paramContext, new ScaleHandler());
        this.tapGestures = new TouchStateDispatcher(new TapHandler());
        this.rotateGestures = new com.K.K.K.a(paramContext, new RotationHandler());
    }

    /**
     * Routes by pointer count. One pointer feeds collageGestures then tapGestures, two feed
     * scaleGestures and rotateGestures, and three or more are ignored. Pointer down and up events
     * still count the second finger, so the single-pointer detectors never see them. Any exception
     * is swallowed, dropping only that event.
     */
    public void onTouchEvent(MotionEvent paramMotionEvent)
    {
        try
        {
            int pointerCount = paramMotionEvent.getPointerCount();
            if (pointerCount == 1)
            {
                this.collageGestures.onTouchEvent(paramMotionEvent);
                this.tapGestures.onTouchEvent(paramMotionEvent);
            }
            else if (pointerCount == 2)
            {
                this.scaleGestures.K(paramMotionEvent);
                this.rotateGestures.K(paramMotionEvent);
            }
        }
        catch (Exception localException)
        {
        }
    }

    /**
     * Unlike onTouchEvent, collageGestures gets every event, rotateGestures gets none, and
     * exceptions reach the caller.
     */
    public void handleTouch(MotionEvent paramMotionEvent)
    {
        int pointerCount = paramMotionEvent.getPointerCount();

        this.collageGestures.onTouchEvent(paramMotionEvent);
        if (pointerCount == 1)
        {
            this.tapGestures.onTouchEvent(paramMotionEvent);
        }
        else if (pointerCount == 2)
        {
            this.scaleGestures.K(paramMotionEvent);
        }
    }

    /**
     * Coordinates come from MotionEvent.getX and getY, which read the first pointer.
     */
    public static abstract interface CollageListener {

        public abstract boolean onDown(float paramFloat1, float paramFloat2);

        public abstract boolean onSingleTapConfirmed(float paramFloat1, float paramFloat2);

        /**
         * Arguments are current x and y, the detector's two distances, then the total offset from
         * the first event. Down at (10, 10) and now at (40, 25) gives 30 and 15.
         */
        public abstract boolean onScroll(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6);

        public abstract boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2);

        public abstract boolean onDoubleTap(float paramFloat1, float paramFloat2);

        public abstract void onSingleTap(float paramFloat1, float paramFloat2);

        public abstract void onTapUp(float paramFloat1, float paramFloat2);

        public abstract boolean onScale(float paramFloat1, float paramFloat2, float paramFloat3);

        public abstract boolean onMoveBegin(float paramFloat1, float paramFloat2);

        public abstract void onScaleEnd();

        public abstract void onLongPress(float paramFloat1, float paramFloat2);

        public abstract boolean onRotate(float paramFloat);

        public abstract boolean onRotateBegin();

        public abstract void onRotateEnd();
    }

    /**
     * Each callback forwards to the listener and returns its answer unchanged.
     */
    private class RotationHandler implements com.K.K.K.a.K
    {
        @Override
        public boolean K(com.K.K.K.a paramA)
        {
            return listener.onRotate(paramA.a());
        }

        @Override
        public boolean a(com.K.K.K.a paramA)
        {
            return listener.onRotateBegin();
        }

        @Override
        public void s(com.K.K.K.a paramA)
        {
            listener.onRotateEnd();
        }
    }

    /**
     * Forwards to the listener. onScaleEnd returns nothing, and the others pass the listener's
     * result back.
     */
    private class ScaleHandler extends com.K.K.K.s.a
    {
        @Override
        public boolean a(com.K.K.K.s paramD)
        {
            return listener.onMoveBegin(paramD.K(), paramD.a());
        }

        @Override
        public boolean K(com.K.K.K.s paramD)
        {
            return listener.onScale(paramD.K(), paramD.a(), paramD.s());
        }

        @Override
        public void s(com.K.K.K.s paramD)
        {
            listener.onScaleEnd();
        }
    }

    /**
     * Reduces events to coordinates, except onFling, which hands the raw events to the listener.
     */
    private class GestureHandler extends CollageGestureDetector.GestureListener
    {

        @Override
        public boolean onDown(MotionEvent paramMotionEvent)
        {
            return listener.onDown(paramMotionEvent.getX(), paramMotionEvent.getY());
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent paramMotionEvent)
        {
            return listener.onSingleTapConfirmed(paramMotionEvent.getX(), paramMotionEvent.getY());
        }

        @Override
        public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
        {
            return listener.onScroll(paramMotionEvent2.getX(), paramMotionEvent2.getY(), paramFloat1, paramFloat2, paramMotionEvent2.getX() - paramMotionEvent1.getX(),
                    paramMotionEvent2.getY() - paramMotionEvent1.getY());
        }

        @Override
        public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
        {
            return listener.onFling(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2);
        }

        @Override
        public boolean onDoubleTap(MotionEvent paramMotionEvent)
        {
            return listener.onDoubleTap(paramMotionEvent.getX(), paramMotionEvent.getY());
        }

        @Override
        public void onLongPress(MotionEvent paramMotionEvent)
        {
            listener.onLongPress(paramMotionEvent.getX(), paramMotionEvent.getY());
        }
    }

    /**
     * A press is reported as onSingleTap and a release as onTapUp.
     */
    private class TapHandler implements TouchStateDispatcher.TouchListener
    {
        @Override
        public void onPress(MotionEvent paramMotionEvent)
        {
            listener.onSingleTap(paramMotionEvent.getX(), paramMotionEvent.getY());
        }

        @Override
        public void onRelease(MotionEvent paramMotionEvent)
        {
            listener.onTapUp(paramMotionEvent.getX(), paramMotionEvent.getY());
        }
    }
}
