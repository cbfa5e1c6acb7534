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
     * Takes an int although the field is a float, so any fraction is dropped before it arrives.
     */
    public void setEyeDistance(int paramInt)
    {
        this.eyeDistance = paramInt;
    }

    /**
     * Stores the given Point itself, so later changes to that object show up here.
     */
    public void setLeftEyePoint(Point paramPoint)
    {
        this.leftEyePoint = paramPoint;
    }

    public void setRightEyePoint(Point paramPoint)
    {
        this.rightEyePoint = paramPoint;
    }

    public void setMouthPoint(Point paramPoint)
    {
        this.mouthPoint = paramPoint;
    }

    public void setCenterPoint(Point paramPoint)
    {
        this.centerPoint = paramPoint;
    }

    @Override
    public String toString()
    {
        return "[cp=" + this.centerPoint + ", ed=" + this.eyeDistance + ", lep=" + this.leftEyePoint + ", mp=" + this.mouthPoint + ", rep=" + this.rightEyePoint + "]";
    }
}
