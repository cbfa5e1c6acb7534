/*
 * Lets a user drag one face-landmark marker by touch, writing its new position into the Point that
 * SignView's marker type returns for the layout's faceInfo. A press records the touch and the
 * landmark's starting point, each move adds the finger's offset to that starting point, and any
 * other action ends the drag.
 */
package com.syneno.function.edit.ui;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class FaceSignTouchListener implements View.OnTouchListener {
    public int startX;
    public int startY;
    public int originX;
    public int originY;
    final FaceSignLayout layout;
    Rect hitRect = new Rect();

    FaceSignTouchListener(FaceSignLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the parent's screen top is subtracted, so y is relative to the parent while x stays
        // a raw screen coordinate.
        int marginXY[] = new int[2];
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).getLocationOnScreen(marginXY);
        }

        int x = (int) event.getRawX();
        int y = (int) event.getRawY() - marginXY[1];

        SignView thisView = (SignView) v;
        Point startPoint = (thisView.getType().getLandmark(layout.faceInfo));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.getHitRect(hitRect);
            // Returning false leaves a press outside the view unconsumed, so the gesture reaches
            // other views.
            if (!hitRect.contains(x, y)) return false;
            thisView.setMoved(true);
            startX = x;
            startY = y;
            originX = startPoint.x;
            originY = startPoint.y;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Example: origin (100,200), press (50,60), finger at (70,90) gives (120,230).
            startPoint.x = originX - startX + x;
            startPoint.y = originY - startY + y;
        } else {
            thisView.setMoved(false);
        }
        // Bringing the view to the front and requesting layout lets the layout place the marker at
        // the changed point.
        v.bringToFront();
        v.invalidate();
        layout.requestLayout();
        return true;
    }
}
