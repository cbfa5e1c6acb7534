/*
 * Pairs a detection status code with the face control points; the face tasks set 1 for success, 2
 * for no image and 3 for no face, and it stays 0 otherwise.
 */
package com.syneno.function.camera.contour;

public class DetectResult {
    private int status;
    private ControlPoints face;

    public int getStatus()
    {
        return this.status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public ControlPoints getFace()
    {
        return this.face;
    }

    public void setFace(ControlPoints face)
    {
        this.face = face;
    }

}
