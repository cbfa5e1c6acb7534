package com.syneno.ui.view.camera

import android.view.MotionEvent

/**
 * Receives the shutter button's actions: a tap takes a picture, a long press records.
 */
interface TakePictureActionListener {
  fun onTakePicture()

  fun onStartRecord()

  fun onStopRecord()

  /** A move while recording; first is the press that started it. */
  fun onScroll(first: MotionEvent?, current: MotionEvent, distanceX: Float, distanceY: Float)
}
