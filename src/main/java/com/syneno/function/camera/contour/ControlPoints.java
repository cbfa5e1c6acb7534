/*
 * Holds a group of android Points together with an edit distance, with accessors for four of the
 * points and the distance. Getters hand out the stored Point objects and setters keep the ones
 * passed in, so changes made through them reach this object; toString lists the control point,
 * distance and the three other points.
 */
package com.syneno.function.camera.contour;

import android.graphics.Point;

public class ControlPoints {
    private Point firstPoint = new Point();
    private Point secondPoint = new Point();
    private Point thirdPoint = new Point();
    private Point fourthPoint = new Point();
    private Point leftEndPoint = new Point();
    private Point rightEndPoint = new Point();
    private Point midPoint = new Point();
    private Point controlPoint = new Point();
    private float editDistance;

    public ControlPoints() {
    }

    public float getEditDistance() {
        return this.editDistance;
    }

    /**
     * The int argument is stored as a float, and getEditDistance returns it as a float.
     */
    public void setEditDistance(int editDistance) {
        this.editDistance = (float)editDistance;
    }

    public Point getLeftEndPoint() {
        return this.leftEndPoint;
    }

    public void setLeftEndPoint(Point leftEndPoint) {
        this.leftEndPoint = leftEndPoint;
    }

    public Point getRightEndPoint() {
        return this.rightEndPoint;
    }

    public void setRightEndPoint(Point rightEndPoint) {
        this.rightEndPoint = rightEndPoint;
    }

    public Point getMidPoint() {
        return this.midPoint;
    }

    public void setMidPoint(Point midPoint) {
        this.midPoint = midPoint;
    }

    public Point getControlPoint() {
        return this.controlPoint;
    }

    public void setControlPoint(Point controlPoint) {
        this.controlPoint = controlPoint;
    }

    @Override
    public String toString() {
        return "[cp=" + this.controlPoint + ", ed=" + this.editDistance + ", lep=" + this.leftEndPoint + ", mp=" + this.midPoint + ", rep=" + this.rightEndPoint + "]";
    }
}
