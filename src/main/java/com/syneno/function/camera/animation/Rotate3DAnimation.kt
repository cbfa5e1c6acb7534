/*
 * Each frame interpolates the angle linearly from fromDegrees to toDegrees and builds the view
 * matrix with a Camera created in initialize, so until initialize runs the matrix is left
 * unchanged.
 */
package com.syneno.function.camera.animation

import android.graphics.Camera
import android.graphics.Matrix
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Rotates a view around the Y axis with a depth translation.
 */
class Rotate3DAnimation (
        private val fromDegrees: Float,
        private val toDegrees: Float,
        private val pivotX : Float,
        private val pivotY : Float,
        private val depth  : Float,
        private val reverse: Boolean
): Animation(){

    private var camera: Camera? = null

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        camera = Camera()
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime
        camera?.apply {
            t.matrix.apply {
                save()

                if (reverse) {
                    // Depth runs from 0 up to depth when reversed and from depth down to 0
                    // otherwise; with depth 300 at time 0.25 that is 75 versus 225.
                    translate(0f, 0f, depth * interpolatedTime)
                } else {
                    translate(0f, 0f, depth * (1.0f - interpolatedTime))
                }

                rotateY(degrees)
                // The Camera writes its 3D transform into the matrix, and save and restore return
                // the Camera to its state from before this frame.
                getMatrix(this)
                restore()
                // Shifting by the negative pivot first and back afterwards makes the rotation turn
                // around (pivotX, pivotY) rather than the view's top-left corner.
                preTranslate(-pivotX, -pivotY)
                postTranslate(pivotX, pivotY)
            }
        }
    }
}
