/*
 * Composites child layers into one ARGB_8888 bitmap the size of the video rect. Each child's
 * getLayerBitmap is drawn at the origin in list order, so later children paint over earlier ones.
 */
package com.syneno.ui.view.camera.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import com.syneno.ui.view.camera.PreviewHost

class GroupLayer : EffectLayer() {
  val children = mutableListOf<BaseLayer>()
  fun addChild(child: BaseLayer) {
    // A child that is already in the list is ignored, so it is drawn at most once per frame.
    if (!children.contains(child)) {
      children.add(child)
    }
  }

  override fun getLayerBitmap(time: Long, host: PreviewHost?): Bitmap? {
    if (host != null) {
      val rect = host.videoRect
      val width = rect.width()
      val height = rect.height()
      // A null host or a zero-sized rect gives null rather than an empty bitmap.
      if (width != 0 && height != 0) {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        val filter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        canvas.drawFilter = filter
        for (child in children) {
          val overLayBitmap = child.getLayerBitmap(time, host)
          if (overLayBitmap != null) {
            canvas.drawBitmap(overLayBitmap, 0f, 0f, paint)
          }
        }
        return bitmap
      }
    }
    return null
  }
}
