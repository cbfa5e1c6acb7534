/*
 * An effect layer whose image is a single bitmap, either taken from a ThumbnailBean or decoded
 * from its path.
 */
package com.syneno.ui.view.camera.layer

import android.graphics.Bitmap
import com.syneno.bean.ThumbnailBean
import com.syneno.media.BitmapDecoder
import com.syneno.ui.view.camera.PreviewHost

open class ThumbnailLayer : EffectLayer () {

  var bitmap:Bitmap? = null;

  companion object {
    fun create(model: Any, dirty: Boolean): ThumbnailLayer {
      return create(model, 0L, dirty)
    }

    fun create(model: Any, start: Long, dirty: Boolean): ThumbnailLayer {
      val layer = ThumbnailLayer()
      if (model is ThumbnailBean) {
        layer.uri = model.uri
        layer.path = model.path
        layer.loadBitmap(null, 0)
        val rect = layer.rect
        // loadBitmap runs before the bean's bitmap is assigned, so the rect takes the size of the
        // image decoded from the path, or 300x300 when decoding gave nothing.
        rect.set(0f, 0f, if (layer.bitmap != null) layer.bitmap!!.width.toFloat() else 300f, if (layer.bitmap != null) layer.bitmap!!.height.toFloat() else 300f)
        layer.bitmap = (model.bitmap)
        layer.isSelected = true
      }
      layer.dirty = (dirty)
      return layer
    }
  }

  override fun loadBitmap(host: PreviewHost?, time: Long): Bitmap? {
    var bitmap: Bitmap? = null
    if (path != null) {
      // A cached bitmap is reused until it is recycled. A decoding exception is swallowed and null
      // is returned. Without a path, the stored bitmap is returned as is.
      if (this.bitmap == null || this.bitmap!!.isRecycled) {
        try {
          this.bitmap = BitmapDecoder.decode(path, 1080, 1080)
          bitmap = this.bitmap
        } catch (ignore: Exception) {
        }
      } else {
        bitmap = this.bitmap
      }
    } else {
      bitmap = this.bitmap
    }
    return bitmap
  }
}
