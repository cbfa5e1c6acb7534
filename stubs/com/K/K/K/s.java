// Stand-in for the private SDK class com.K.K.K.s: a two-finger scale detector, in the shape
// CollageTouchHandler calls it, over Android's ScaleGestureDetector. K(MotionEvent) takes an
// event; K() and a() are the focus x and y, s() the scale factor since the last accepted step.
// The listener s.a hears begin (a), each step (K, true accepts it) and end (s).
package com.K.K.K;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class s {
    public static abstract class a {
        /** Scale begins; true lets it go on. */
        public boolean a(s detector) {
            return true;
        }

        /** A scale step; true accepts it, so the next factor is measured from here. */
        public boolean K(s detector) {
            return true;
        }

        /** Scale ends. */
        public void s(s detector) {
        }
    }

    private final ScaleGestureDetector detector;

    public s(Context context, final a listener) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                return listener.a(s.this);
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                return listener.K(s.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                listener.s(s.this);
            }
        });
    }

    public boolean K(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public float K() {
        return detector.getFocusX();
    }

    public float a() {
        return detector.getFocusY();
    }

    public float s() {
        return detector.getScaleFactor();
    }
}
