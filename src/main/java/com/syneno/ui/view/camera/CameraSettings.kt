package com.syneno.ui.view.camera

object CameraSettings {

  /**
   * Layers start at the bottom of the stack until one is moved.
   */
  fun defaultZOrder(): Int {
    return 0
  }
}
