/*
 * Declares what an editable overlay on the image must support: moving, scaling and rotating it,
 * the rectangles used for drawing, selection and its handles, and its bitmap and appearance
 * settings.
 */
package com.syneno.function.edit;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public interface Sticker {
  void translate(float dx, float dy);

  boolean isSelected();

  void recycle();

  void scale(float scaleMultiplier);

  void fitToRect(RectF rect, float dX, float dY);

  void setHidden(boolean hidden);

  RectF getHitRect();

  /**
   * Takes the previous and current touch points; TextSticker scales by the ratio of their
   * distances from the rect center and rotates by their angle change around it.
   */
  void rotateAndScale(float p1X, float p1Y, float p2X, float p2Y);

  RectF getRect();

  int getType();

  void setAlpha(float alpha);

  void onRelease();

  RectF getCropRect();

  /**
   * TextSticker rebuilds this on each call as a rotation by minus getRotation about the center of
   * getRect.
   */
  Matrix getRotateMatrix();

  RectF getBorderRect();

  void rotate(float rotateMultiplier);

  RectF getSelectionRect();

  RectF getPaddedRect();

  Bitmap getBitmap();

  Integer getBgColor();

  void setShear(float shearValue);

  RectF getResizeHandle();

  void setSpacing(float leading);

  RectF getCoverRect();

  RectF getDeleteHandle();

  float getRotation();

  Bitmap getPreviewBitmap(boolean b, boolean b1);

  void setOpacity(float progress);

  void setGlow(boolean b, float f);

  /**
   * Hash code of the photo the sticker was made from, null for stickers not made from one.
   */
  Integer getOriginalBitmapHashCode();
}
