/*
 * Holds the state every camera preview layer shares: visibility flags, selection, a dirty flag and
 * a z-order taken from CameraSettings. Its bitmap hook returns null until a subclass overrides it.
 */
package com.syneno.ui.view.camera.layer

import android.graphics.Bitmap
import android.view.View
import com.syneno.ui.view.camera.CameraSettings
import com.syneno.ui.view.camera.PreviewHost
import java.util.Collections

open class BaseLayer {
  var isVisible : Boolean = true
  var visibility : Int = View.VISIBLE
  var dirty : Boolean = false
  var isSelected : Boolean = false
  var zOrder : Int = CameraSettings.defaultZOrder()
  private val items = Collections.synchronizedList (mutableListOf<Any>())
  val identity = hashCode ()

  companion object {}

  open fun getLayerBitmap(time: Long, host: PreviewHost?): Bitmap? {
    return null
  }
}
