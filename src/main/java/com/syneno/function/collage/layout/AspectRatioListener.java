/*
 * Callback for a chosen contour, a chosen ratio, or a changed ratio.
 */
package com.syneno.function.collage.layout;

public interface AspectRatioListener{
  void onShapeSelected(Contour contour);
  void onRatioSelected(AspectRatio aspectRatio);
  void onRatioChanged(AspectRatio aspectRatio);
}
