// Stand-in for the private SDK class com.K.K.K.a: a two-finger rotation detector, in the shape
// CollageTouchHandler calls it. K(MotionEvent) takes an event; a() is the angle in degrees
// (counter-clockwise on screen: CollagePathView.onRotate negates it) that the line through the
// first two pointers turned since the last accepted step. The listener a.K hears begin (a, true
// lets it go on), each step (K, true accepts it) and end (s).
package com.K.K.K;

import android.content.Context;
import android.view.MotionEvent;

public class a {
    public interface K {
        boolean K(a detector);

        boolean a(a detector);

        void s(a detector);
    }

    private final K listener;
    private boolean inProgress;
    private float previousAngle;
    private float currentAngle;

    public a(Context context, K listener) {
        this.listener = listener;
    }

    public boolean K(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP) {
            end();
            return true;
        }
        if (event.getPointerCount() < 2) {
            return false;
        }
        currentAngle = angle(event);
        if (!inProgress) {
            if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_MOVE) {
                previousAngle = currentAngle;
                inProgress = listener.a(this);
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && listener.K(this)) {
            previousAngle = currentAngle;
        }
        return true;
    }

    /** Degrees turned since the last accepted step, between -180 and 180. */
    public float a() {
        float delta = currentAngle - previousAngle;
        while (delta > 180f) {
            delta -= 360f;
        }
        while (delta < -180f) {
            delta += 360f;
        }
        return delta;
    }

    private void end() {
        if (inProgress) {
            inProgress = false;
            listener.s(this);
        }
    }

    private static float angle(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
