/*
 * Renders one layer into a bitmap the size of the host's video rect, drawing the layer's image
 * where the host reports the layer's view sits. getLayerBitmap forwards to getEffectBitmap, which
 * asks loadBitmap for the source image. Subclasses supply loadBitmap, which returns null here.
 * With no host, getEffectBitmap returns the loaded bitmap as is instead of a composed one.
 */
package com.syneno.ui.view.camera.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.view.View
import com.android.absbase.utils.DimenUtils
import com.syneno.R
import com.syneno.ui.view.camera.PreviewHost

open class EffectLayer : BaseLayer () {

    private val bitmapSize: Int = DimenUtils.getDimension (R.dimen.camera_effect_edit_sticker_bitmap_size).toInt ()
    private val bitmapCache = mutableListOf<Bitmap> ()
    private val pendingBitmaps = mutableListOf<Bitmap> ()
    val rect = RectF ()

    var uri: Uri? = null
    var path: String? = null

    companion object {}

    override fun getLayerBitmap(time: Long, host: PreviewHost?): Bitmap? {
        return getEffectBitmap(host, time)
    }

    open fun loadBitmap(host: PreviewHost?, time: Long): Bitmap? {
        return null
    }

    /**
     * suit scales the widths and photoScale the heights of both the output bitmap and the layer
     * rect, so a 1000x500 video rect with suit 0.5 and photoScale 2 gives a 500x1000 output.
     */
    open fun getEffectBitmap(host: PreviewHost?, time:Long = -1, suit: Float = 1f,
                             photoScale: Float = 1f, needRotation: Boolean = true): Bitmap? {
        return if (host == null) {
            loadBitmap(host, time)
        } else {
            // A hidden layer yields null, but a visible layer with no view or no source image
            // still yields the empty transparent canvas.
            if (visibility != View.VISIBLE) return null
            val rect = host.videoRect
            if (rect.width () <= 0 || rect.height () <= 0) return null
            val bitmap = Bitmap.createBitmap ((rect.width () * suit).toInt (), (rect.height () * photoScale).toInt (), Bitmap.Config.ARGB_4444)
            val canvas = Canvas (bitmap)
            val layer = host.getLayerView (this)
            if (layer != null) {
                val layerRect = host.getLayerRect (this)
                layerRect.set (layerRect.left * suit, layerRect.top * photoScale, layerRect.right * suit, layerRect.bottom * photoScale)
                // The canvas turns about the layer rect's centre to match the view's on-screen
                // rotation, unless needRotation is false.
                val rotation = if (needRotation) layer.rotation else 0f
                val alpha = layer.alpha * 255
                val layerBitmap = loadBitmap(host, time)
                if (layerBitmap != null) {
                    val src = Rect (0, 0, layerBitmap.width, layerBitmap.height);
                    val paint = Paint ()
                    paint.alpha = alpha.toInt ()
                    paint.isAntiAlias = true
                    paint.isFilterBitmap = true
                    canvas.drawFilter = PaintFlagsDrawFilter (0, Paint.FILTER_BITMAP_FLAG)
                    canvas.rotate (rotation, layerRect.centerX (), layerRect.centerY ())
                    canvas.drawBitmap (layerBitmap, src, layerRect, paint)
                }
            }
            bitmap
        }
    }
}
