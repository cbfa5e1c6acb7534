package com.syneno.ui.view.camera

import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import com.syneno.ui.view.camera.layer.BaseLayer

/**
 * The view that shows the camera preview and the layers placed over it.
 */
interface PreviewHost {
  /** The area the preview occupies, in pixels. */
  val videoRect: Rect

  /** The view showing the layer, or null when the layer is not on screen. */
  fun getLayerView(layer: BaseLayer): View?

  /** The layer's bounds within videoRect; a new RectF the caller may change. */
  fun getLayerRect(layer: BaseLayer): RectF
}
