package com.syneno.function.camera.face;

import com.syneno.function.camera.contour.ControlPoints;

/**
 * The face tasks call these from onPostExecute, so they run on the main thread.
 */
public interface FaceCallback
{
    /**
     * 人脸检测失败 人脸检测失败时返回的错误码:型人脸：0；图片为null:2 ，没有人脸：3
     *
     * @param errorCode
     */
    public void onError(int errorCode);

    /**
     * 人脸检测成功
     *
     * @param controlPoints
     */
    public void onFaceFound(ControlPoints controlPoints);

}
