/*
 * Wraps Android's FaceDetector. detectFaces converts the bitmap to RGB_565, searches it for up to
 * five faces and records the image center. The query methods then read the detected face whose
 * midpoint is nearest that center. detectFaces must run first; before it, or if an
 * OutOfMemoryError stops it, the queries report no face, a zero eye distance and a (0, 0)
 * midpoint.
 */
package com.syneno.function.camera.face;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.media.FaceDetector.Face;

public class FaceDetectorWrapper
{
    private Face[] faces;
    private int faceCount;
    private int centerX;
    private int centerY;

    public void detectFaces(Bitmap source)
    {
        try
        {
            // FaceDetector reads RGB_565 bitmaps, so a converted copy is searched and then
            // recycled, leaving the caller's bitmap as it was.
            Bitmap bitmap = source.copy(Config.RGB_565, false);
            centerX = (bitmap.getWidth() / 2);
            centerY = (bitmap.getHeight() / 2);
            // Room for at most five faces. findFaces fills the array from index 0 and returns how
            // many it found, so only the first faceCount slots are read.
            faces = new Face[5];
            FaceDetector detector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 5);
            this.faceCount = detector.findFaces(bitmap, this.faces);
            bitmap.recycle();
        }
        catch (OutOfMemoryError e)
        {
        }

    }

    public boolean hasFace()
    {
        return findClosestFace() != null;
    }

    public float getEyeDistance()
    {
        Face face = findClosestFace();
        if (face == null) return 0.0F;
        return face.eyesDistance();
    }

    public PointF getFaceMidPoint()
    {
        PointF midPoint = new PointF();
        Face face = findClosestFace();
        if (face == null) return midPoint;

        face.getMidPoint(midPoint);
        return midPoint;
    }

    // Picks the detected face whose midpoint lies nearest to the image center.
    private Face findClosestFace()
    {
        if (faceCount > 0 && faces != null && faces.length > 0)
        {
            Face closest = faces[0];
            PointF closestMid = new PointF();
            faces[0].getMidPoint(closestMid);
            for (int i = 1; i < faceCount; ++i)
            {
                PointF mid = new PointF();
                faces[i].getMidPoint(mid);
                // The squared distance to the center must be strictly smaller. With center (100, 100),
                // a pick at (90, 150) is kept over (95, 160).
                float dx2 = mid.x - centerX, dy2 = mid.y - centerY;
                float dx1 = closestMid.x - centerX, dy1 = closestMid.y - centerY;
                if (dx2 * dx2 + dy2 * dy2 < dx1 * dx1 + dy1 * dy1)
                {
                    closest = faces[i];
                    // closestMid is refreshed so that later faces are compared against the new
                    // pick.
                    faces[i].getMidPoint(closestMid);
                }

            }

            // A negative eye distance on the chosen face makes it count as no face.
            if (closest.eyesDistance() >= 0.0F) return closest;
        }

        return null;
    }
}
