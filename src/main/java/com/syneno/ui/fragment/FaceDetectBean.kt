/*
 * Holds an image's original and temporary paths, a scale factor and detected face control points.
 */
package com.syneno.ui.fragment

import com.syneno.function.camera.contour.ControlPoints

data class FaceDetectBean(var originalPath: String?,
                          var tempPath: String?,
                          var scaleFactor: Float,
                          var facePoints: ControlPoints?)
