/*
 * Decodes an image file from a path and runs face detection on it in the background, reporting
 * through a FaceCallback. The background step decodes the first path, trims an odd width by one
 * pixel, takes the face nearest the image center and builds control points from its midpoint and
 * eye distance. It also hands those points to the CameraEngine instance. On the main thread,
 * deliverResult maps any status other than 1 to onError and otherwise writes the points into the
 * engine's CameraParams before calling onFaceFound.
 */
package com.syneno.function.camera.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;

import com.syneno.app.AppApplication;
import com.syneno.function.camera.engine.CameraEngine;
import com.syneno.function.camera.contour.CameraParams;
import com.syneno.function.camera.contour.ControlPoints;
import com.syneno.function.camera.contour.DetectResult;
import com.syneno.utils.BitmapUtils;

public class FilePathFaceTask extends AsyncTask<String, Void, DetectResult>
{
    @Override
    public DetectResult doInBackground(String[] params)
    {
        return detectFromPath(params);
    }
    @Override
    public void onPostExecute(DetectResult result)
    {
        deliverResult(result);
    }

    private FaceCallback callback;

    public FilePathFaceTask(FaceCallback callback)
    {
        this.callback = callback;
    }

    public DetectResult detectFromPath(String... file)
    {
        DetectResult result = new DetectResult();
        // With no path the status stays 0, which deliverResult reports as onError(0).
        if ((file == null) || (file.length == 0))
        {
            return result;
        }

        Bitmap bitmap = null;
        try
        {
            // decodeFile yields null for a missing or undecodable file, and that becomes status 2.
            bitmap = BitmapFactory.decodeFile(file[0]);
            if (bitmap == null)
            {
                result.setStatus(2);
                return result;
            }
            // FaceDetector needs an even bitmap width, so one column is dropped: 1023x768 becomes
            // 1022x768.
            if (0 != bitmap.getWidth() % 2)
            {
                bitmap = BitmapUtils.resize(bitmap, bitmap.getWidth() - 1, bitmap.getHeight());
            }

            FaceDetectorWrapper faceDetectorWrapper = new FaceDetectorWrapper();
            faceDetectorWrapper.detectFaces(bitmap);

            if (!faceDetectorWrapper.hasFace())
            {
                bitmap.recycle();
                result.setStatus(3);
                return result;
            }

            int distance = (int) faceDetectorWrapper.getEyeDistance();
            PointF midPoint = faceDetectorWrapper.getFaceMidPoint();
            // The decoded bitmap belongs to this task, so it is freed as soon as the midpoint and
            // eye distance have been read.
            bitmap.recycle();

            ControlPoints controlPoints = new ControlPoints();
            controlPoints.setEditDistance(distance);
            // Eyes sit at ± distance/2 from the midpoint, the mouth one distance below and the
            // center two below. With a midpoint of (100, 80) and distance 40 this gives (80, 80),
            // (120, 80), (100, 120) and (100, 160).
            controlPoints.setLeftEndPoint(new Point((int) (midPoint.x - distance / 2), (int) midPoint.y));
            controlPoints.setRightEndPoint(new Point((int) (midPoint.x + distance / 2), (int) midPoint.y));
            controlPoints.setMidPoint(new Point((int) midPoint.x, (int) (midPoint.y + distance)));
            controlPoints.setControlPoint(new Point((int) midPoint.x, (int) (distance * 2 + midPoint.y)));

            result.setStatus(1);
            result.setFace(controlPoints);
            CameraEngine.getInstance(AppApplication.getInstance()).setStats(controlPoints);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On failure the status stays 0, and the decoded bitmap is freed if it is still live.
            if ((bitmap != null) && !bitmap.isRecycled())
            {
                bitmap.recycle();
            }
        }

        return result;
    }

    public void deliverResult(DetectResult result)
    {
        if (this.callback == null) { return; }
        if (result == null)
        {
            this.callback.onError(0);
            return;
        }
        if (result.getStatus() != 1)
        {
            this.callback.onError(result.getStatus());
            return;
        }

        // The shared CameraParams are filled before onFaceFound, so the callback sees the new
        // values.
        CameraParams params = CameraEngine.getInstance(AppApplication.getInstance()).getParams();
        params.setEyeDistance((int) result.getFace().getEditDistance());
        params.setLeftEyePoint(result.getFace().getLeftEndPoint());
        params.setRightEyePoint(result.getFace().getRightEndPoint());
        params.setMouthPoint(result.getFace().getMidPoint());
        params.setCenterPoint(result.getFace().getControlPoint());
        this.callback.onFaceFound(result.getFace());
    }

}
