/*
 * Runs face detection on a bitmap in the background and reports the outcome through a
 * FaceCallback. The background step copies the input, trims an odd width by one pixel, takes the
 * detected face nearest the image center, and derives eye, mouth and center points from that
 * face's midpoint and eye distance. It also hands those points to the CameraEngine instance. On
 * the main thread, deliverResult sends any status other than 1 to onError and otherwise writes the
 * points into the engine's CameraParams before calling onFaceFound.
 */
package com.syneno.function.camera.face;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;

import com.syneno.app.AppApplication;
import com.syneno.function.camera.engine.CameraEngine;
import com.syneno.function.camera.contour.CameraParams;
import com.syneno.function.camera.contour.ControlPoints;
import com.syneno.function.camera.contour.DetectResult;
import com.syneno.utils.BitmapUtils;

public class BitmapFaceTask extends AsyncTask<Bitmap, Void, DetectResult>
{

    private FaceCallback callback;

    @Override
    public DetectResult doInBackground(Bitmap[] params)
    {

        return detectFromBitmap(params);
    }

    @Override
    public void onPostExecute(DetectResult result)
    {
        deliverResult(result);
    }

    public BitmapFaceTask(FaceCallback callback)
    {
        this.callback = callback;
    }


    public DetectResult detectFromBitmap(Bitmap... params)
    {
        DetectResult result = new DetectResult();
        // With no argument the status stays 0, so deliverResult reports onError(0).
        if ((params == null) || (params.length == 0)) return result;

        Bitmap bitmap = null;
        try
        {
            bitmap = params[0];
            if (bitmap == null)
            {
                result.setStatus(2);
                return result;
            }
            // Detection works on a private copy, so the caller's bitmap is not recycled by the
            // success or no-face paths.
            bitmap = bitmap.copy(bitmap.getConfig(), false);
            // FaceDetector needs an even bitmap width, so an odd width loses one column: 641x480
            // becomes 640x480.
            if (bitmap.getWidth() % 2 != 0) { bitmap = BitmapUtils.resize(bitmap, bitmap.getWidth() - 1, bitmap.getHeight()); }
            FaceDetectorWrapper faceDetectorWrapper = new FaceDetectorWrapper();
            faceDetectorWrapper.detectFaces(bitmap);

            if (!faceDetectorWrapper.hasFace())
            {
                bitmap.recycle();
                result.setStatus(3);
                return result;
            }

            // The eye distance is truncated before use, so 57.8 becomes 57.
            int eyeDistance = (int) faceDetectorWrapper.getEyeDistance();
            PointF midPoint = faceDetectorWrapper.getFaceMidPoint();
            // Only the midpoint and eye distance are needed from here on, so the working copy is
            // freed now.
            bitmap.recycle();

            ControlPoints controlPoints = new ControlPoints();
            controlPoints.setEditDistance(eyeDistance);
            // With midpoint m and eye distance d, the eyes sit at m.x ± d/2 on m's row, the mouth
            // d below and the center 2d below. For m = (200, 150) and d = 60 this gives eyes (170,
            // 150) and (230, 150), mouth (200, 210) and center (200, 270). d/2 is integer
            // division, so d = 61 gives 30.
            controlPoints.setLeftEndPoint(new Point((int) (midPoint.x - eyeDistance / 2), (int) midPoint.y));
            controlPoints.setRightEndPoint(new Point((int) (midPoint.x + eyeDistance / 2), (int) midPoint.y));
            controlPoints.setMidPoint(new Point((int) midPoint.x, (int) (midPoint.y + eyeDistance)));
            controlPoints.setControlPoint(new Point((int) midPoint.x, (int) (eyeDistance * 2 + midPoint.y)));

            result.setStatus(1);
            result.setFace(controlPoints);
            // Runs on the background thread, before the result reaches deliverResult.
            CameraEngine.getInstance(AppApplication.getInstance()).setStats(controlPoints);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On failure the status stays 0. The working bitmap is recycled only when it is a
            // separate object from the caller's and is still live.
            if (bitmap != null && bitmap != params[0] && !bitmap.isRecycled()) bitmap.recycle();
        }

        return result;
    }

    /**
     * Runs on the main thread after the background step. Without a callback the result is dropped.
     */
    public void deliverResult(DetectResult result)
    {
        if (this.callback == null)
        {
            return;
        }

        // A null result is reported as error code 0.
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
        // The shared CameraParams are updated before onFaceFound, so the callback already sees the
        // new points.
        CameraParams params = CameraEngine.getInstance(AppApplication.getInstance()).getParams();
        params.setEyeDistance((int) result.getFace().getEditDistance());
        params.setLeftEyePoint(result.getFace().getLeftEndPoint());
        params.setRightEyePoint(result.getFace().getRightEndPoint());
        params.setMouthPoint(result.getFace().getMidPoint());
        params.setCenterPoint(result.getFace().getControlPoint());
        this.callback.onFaceFound(result.getFace());
    }

}
