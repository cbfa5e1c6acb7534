/*
 * Turns raw touch events into press and release callbacks. It reports only changes to a single
 * pressed flag, so repeated events of the same kind reach the listener once.
 */
package com.syneno.function.util;

import android.view.MotionEvent;

public class TouchStateDispatcher {

    public interface TouchListener {
        public void onPress(MotionEvent m);
        public void onRelease(MotionEvent m);
    }

    private boolean pressed;
    private TouchListener listener;

    public TouchStateDispatcher(TouchListener l) {
        listener = l;
    }

    private void dispatch(boolean p, MotionEvent m) {
        // Drops events that don't change the state, for example a second UP after a release.
        if(p == pressed) return;

        pressed = p;
        if(p == true)
            listener.onPress(m);
        else
            listener.onRelease(m);
    }

    public void onTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dispatch(true, ev);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // A second finger going down is reported as a release, the same as UP or CANCEL.
            case MotionEvent.ACTION_POINTER_DOWN:
                dispatch(false, ev);
                break;

            default:
                break;
        }
    }
}
