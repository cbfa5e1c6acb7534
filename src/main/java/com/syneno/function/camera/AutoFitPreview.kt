package com.syneno.function.camera

import android.content.Context
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.os.Build
import android.util.Size
import android.view.Display
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.Preview
import androidx.camera.core.PreviewConfig
import com.android.absbase.helper.log.Logger
import java.lang.ref.WeakReference

/**
 * Technique to create a [Preview] fit the resolution of a [TextureView] by the display
 * rotation variance
 */
class AutoFitPreview private constructor(config: PreviewConfig, viewFinderRef: WeakReference<TextureView>) {
    private var previewRotation = 0
    /**
     * The last sizes used for a transform; a zero dimension means the size is not known yet.
     */
    private var bufferSize = Size(0, 0)
    private var viewSize = Size(0, 0)
    private lateinit var displayManager: DisplayManager
    private var displayId = -1
    private var displayRotation: Int? = null
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(i: Int) {}
        // Only the display showing the view matters. Cached sizes are passed in, so only a
        // rotation change can trigger a new transform.
        override fun onDisplayChanged(i: Int) {
            val textureView = viewFinderRef.get()
            if (textureView != null) {
                if (i == displayId) {
                    val display = displayManager.getDisplay(i)
                    val rotation: Int? = getDisplayRotationDegrees(display)
                    applyTransform(textureView, rotation, bufferSize, viewSize)
                }
            }
        }

        override fun onDisplayRemoved(i: Int) {}
    }

    /**
     * Helper that gets the orientation and determine the rotation needs according to
     * targeted orientation.
     */
    companion object {
        /**
         * Converts Surface rotation constants to degrees. Returns null when there is no display or
         * the value is unknown.
         */
        fun getDisplayRotationDegrees(display: Display?): Int? {
            return when (display?.rotation) {
                Surface.ROTATION_270 -> 270
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_0 -> 0
                else -> null
            }
        }

        /**
         * Only the Preview is returned. The helper stays reachable through the listeners it
         * registers on the view and on the display manager.
         */
        fun createPreview(config: PreviewConfig,
                          viewFinder: TextureView): Preview {
            return AutoFitPreview(config, WeakReference(viewFinder)).preview
        }
    }

    private fun applyTransform(textureView: TextureView?,
                               rotation: Int?,
                               bufferSize: Size,
                               viewSize: Size) {
        if (textureView != null) {
            // Returning early when rotation and both sizes are unchanged avoids rebuilding the
            // same matrix.
            if (rotation == displayRotation && bufferSize == this.bufferSize && viewSize == this.viewSize) {
                return
            }
            // With an unknown rotation, the current transform is left as it is.
            if (rotation == null) {
                return
            } else {
                // Cache rotation value. In case we don't have a size yet
                // (i.e. this is called from the DisplayListener), we use the old ones
                displayRotation = rotation
            }
            // Rotation is cached before the size checks, so it is kept even when a size is still
            // zero.
            if (bufferSize.width == 0 || bufferSize.height == 0) {
                return
            } else {
                this.bufferSize = bufferSize
            }
            if (viewSize.width == 0 || viewSize.height == 0) {
                return
            } else {
                this.viewSize = viewSize
            }
            val matrix = Matrix()
            val centerX = viewSize.width / 2f
            val centerY = viewSize.height / 2f
            // Rotate the camera preview according to the rotation of display.
            matrix.postRotate(-rotation.toFloat(), centerX, centerY)
            // Scale so that the buffer's height/width ratio is kept.
            val ratio = bufferSize.height.toFloat() / bufferSize.width
            val scaledWidth: Int
            val scaledHeight: Int
            // The longer view side always becomes the scaled height. Example: a 640x480 buffer
            // gives a ratio of 0.75. A 1080x1920 view then gives scaledHeight 1920 and scaledWidth
            // 1440, so xScale is about 1.333 and yScale is 1.
            if (viewSize.width > viewSize.height) {
                scaledHeight = viewSize.width
                scaledWidth = Math.round(viewSize.width * ratio)
            } else {
                scaledHeight = viewSize.height
                scaledWidth = Math.round(viewSize.height * ratio)
            }
            val xScale = scaledWidth.toFloat() / viewSize.width
            val yScale = scaledHeight.toFloat() / viewSize.height
            // preScale runs before the rotation, so scaling happens in unrotated view coordinates.
            matrix.preScale(xScale, yScale, centerX, centerY)
            // Lastly, apply transformations to TextureView
            textureView.setTransform(matrix)
        }
    }

    val preview: Preview

    /**
     * Internal constructor of an AutoFitPreview with given [PreviewConfig] and a
     * reference to [TextureView].
     */
    init {
        // The view must still be referenced and attached to a window, because its display is read
        // here.
        val viewFinder = viewFinderRef.get() ?: throw IllegalArgumentException("Invalid reference to view finder used")
        displayId = viewFinder.display.displayId
        displayRotation = getDisplayRotationDegrees(viewFinder.display)
        // Falls back to 0 degrees when the display rotation is unknown.
        if (displayRotation == null) {
            displayRotation = 0
        }
        preview = Preview(config)
        // Runs for every new preview output, including after the camera is rebound.
        preview.setOnPreviewOutputUpdateListener(object : Preview.OnPreviewOutputUpdateListener {
            override fun onUpdated(output: Preview.PreviewOutput) {
                val view = viewFinderRef.get()
                if (view != null) {
                    // Remove the view and add it again at the bottom of its parent
                    val parent = view.parent as ViewGroup
                    parent.removeView(view)
                    parent.addView(view, 0)
                    // Skip a SurfaceTexture that has already been released
                    val existing = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && output.surfaceTexture.isReleased
                    if (!existing) {
                        try {
                            view.setSurfaceTexture(output.surfaceTexture)
                            previewRotation = output.rotationDegrees
                            val rotation: Int? = getDisplayRotationDegrees(view.display)
                            val bufferSize = output.textureSize
                            // Uses the new buffer size with the cached view size, which stays zero
                            // until the first layout.
                            applyTransform(view, rotation, bufferSize, viewSize)
                        } catch (e: Exception) {
                            Logger.logException(e)
                        }
                    }
                }
            }
        })
        viewFinder
                .addOnLayoutChangeListener { v: View?, p1: Int, p2: Int, p3: Int, p4: Int, p5: Int, p6: Int, p7: Int, p8: Int ->
                    val textureView = v as TextureView
                    // The size comes from the new bounds, right minus left and bottom minus top.
                    // For example, 0,0,1080,1920 gives 1080x1920.
                    val viewSize = Size(p3 - p1, p4 - p2)
                    val rotation: Int? = getDisplayRotationDegrees(textureView.display)
                    // Until the first output arrives, bufferSize is 0x0 and the transform is
                    // skipped.
                    applyTransform(textureView, rotation, this@AutoFitPreview.bufferSize, viewSize)
                }

        // Update rotation of the output image when the phone rotates
        displayManager = viewFinder.context
                .getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // Registered right away because the view is already attached. The attach listener below
        // re-registers and unregisters it as the window comes and goes.
        displayManager.registerDisplayListener(displayListener, null)

        // Register the display listener while the view is attached and remove it when detached.
        viewFinder.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                displayManager.registerDisplayListener(displayListener, null)
            }

            override fun onViewDetachedFromWindow(v: View) {
                displayManager.unregisterDisplayListener(displayListener)
            }
        })
    }
}
