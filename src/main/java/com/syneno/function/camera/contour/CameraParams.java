/*
 * Holds face landmark positions and an eye distance for the camera code; the face tasks fill it
 * from a detection result through the setters. Setters store the given Point references as they
 * are, so later changes to those Point objects show up here. Until set, each point is (0, 0) and
 * the eye distance is zero.
 */
package com.syneno.function.camera.contour;

import android.graphics.Point;

public class CameraParams
{
    private Point pointOne = new Point();

    private Point pointTwo = new Point();

    private Point pointThree = new Point();

    private Point pointFour = new Point();

    private Point leftEyePoint = new Point();

    private Point rightEyePoint = new Point();

    private Point mouthPoint = new Point();

    private float eyeDistance;

    private Point centerPoint = new Point();

    public float getEyeDistance()
    {
        return this.eyeDistance;
    }

    /**
     * Takes an int, so callers pass an already truncated distance that is then widened into the
     * float field.
     */
    public void setEyeDistance(int eyeDistance)
    {
        this.eyeDistance = eyeDistance;
    }

    public void setLeftEyePoint(Point leftEyePoint)
    {
        this.leftEyePoint = leftEyePoint;
    }

    public void setRightEyePoint(Point rightEyePoint)
    {
        this.rightEyePoint = rightEyePoint;
    }

    public void setMouthPoint(Point mouthPoint)
    {
        this.mouthPoint = mouthPoint;
    }

    public void setCenterPoint(Point centerPoint)
    {
        this.centerPoint = centerPoint;
    }

    @Override
    public String toString()
    {
        return "[cp=" + this.centerPoint + ", ed=" + this.eyeDistance + ", lep=" + this.leftEyePoint + ", mp=" + this.mouthPoint + ", rep=" + this.rightEyePoint + "]";
    }
}
