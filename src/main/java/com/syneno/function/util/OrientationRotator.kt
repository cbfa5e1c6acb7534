/*
 * Rotates registered views to follow the device orientation. Sensor angles are snapped to
 * orientation codes, and each change stores the new code and posts a delayed message. Only after
 * 500 ms with no further change does the main-thread handler animate from the last animated code
 * to the current one. The views receive rotation deltas, so any rotation they already have is
 * kept. Listening starts only after enable is called and stops with disable.
 */
package com.syneno.function.util

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.OrientationEventListener
import android.view.View
import android.view.animation.AccelerateInterpolator
import java.util.concurrent.CopyOnWriteArrayList

class OrientationRotator(private val context: Context) {

    companion object

    private var listener: OrientationEventListener? = null
    /**
     * Both codes start at 1, which maps to an angle of 0.
     */
    private var currentRotation = 1
    private var previousRotation = 1
    private var rotatableViews = CopyOnWriteArrayList<View>()

    private val handler = Handler(Looper.getMainLooper(), Handler.Callback {
        it ?: return@Callback false

        if (it.what == 1) {
            animateRotation(previousRotation, currentRotation)
            // previousRotation moves only when an animation starts, so quick successive changes
            // collapse into one animation.
            previousRotation = currentRotation
        }

        true
    })

    init {
        createListener(context)
    }

    private fun createListener(context: Context) {
        listener = object : OrientationEventListener(context) {
            override fun onOrientationChanged(angles: Int) {
                val previous = currentRotation
                val current = quantizeAngle(angles)

                // Angles in the gaps between snap ranges quantize to -1 and are ignored, which
                // keeps the last code.
                if (current != previous && -1 != current) {
                    currentRotation = current
                    scheduleRotationUpdate()
                }
            }
        }
    }

    private fun scheduleRotationUpdate() {
        // Removing the pending message debounces changes. Turning to one orientation and back
        // within 500 ms animates from a code to itself, which adds no rotation.
        handler.removeMessages(1)
        val msg = Message()
        msg.what = 1
        handler.sendMessageDelayed(msg, 500)
    }

    private fun animateRotation(previous: Int, current: Int) {
        var previousAngle = angleToRotation(previous)
        var currentAngle = angleToRotation(current)

        // Take the short way between 0 and 270 degrees
        if (previousAngle == 0f && currentAngle == 270f) {
            currentAngle = -90f
        }
        // For example, going from 270 to 0 animates from -90 to 0, a quarter turn instead of
        // three.
        if (previousAngle == 270f && currentAngle == 0f) {
            previousAngle = -90f
        }

        ValueAnimator.ofFloat(previousAngle, currentAngle)
            .apply {
                duration = 500
                interpolator = AccelerateInterpolator()
                addUpdateListener(object: ValueAnimator.AnimatorUpdateListener {
                    // Each update adds only the change since the last frame, so the total added
                    // equals currentAngle minus previousAngle, for example -90 when going from 0
                    // to -90.
                    var lastValue = previousAngle
                    override fun onAnimationUpdate(animation: ValueAnimator?) {
                        val value = animation?.animatedValue as? Float ?: return

                        rotatableViews.forEach {
                            it.rotation += value - lastValue
                        }
                        lastValue = value
                    }
                })
                start()
            }
    }

    fun enable() {
        listener?.enable()
    }

    fun disable() {
        listener?.disable()
    }

    fun clearViews() {
        rotatableViews.clear()
    }

    fun addViews(vararg views: View) {
        views.forEach {
            // A view that is already registered is not added twice.
            if (!rotatableViews.contains(it)) {
                rotatableViews.add(it)
            }
        }
    }

    // Snaps a sensor angle to an orientation code; -1 for angles between the snap ranges
    private fun quantizeAngle(angle: Int): Int =
        when {
            // OrientationEventListener reports -1 when the device lies flat, and that counts as
            // code 1.
            angle == -1 || angle in 0..15 || angle > 345 -> 1
            angle in 76..105 -> 8
            angle in 166..195 -> 9
            angle in 256..285 -> 0
            else -> -1
        }

    private fun angleToRotation(orientation: Int): Float {
        // Code 0 gives 90, 8 gives 270 and 9 gives 180; any other code, including 1, gives 0. For
        // example, a sensor angle of 80 snaps to 8, which gives 270.
        var rotation = 0f
        when (orientation) {
            0 -> rotation = 90f
            8 -> rotation = 270f
            9 -> rotation = 180f
            else -> {
            }
        }
        return rotation
    }
}
