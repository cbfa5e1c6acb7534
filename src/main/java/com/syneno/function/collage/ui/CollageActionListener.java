/*
 * Callbacks a collage screen raises for cell selection, cell moves and transforms, whole-view
 * translation, flipping, image changes, and confirm, cancel, done and undo.
 */
package com.syneno.function.collage.ui;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface CollageActionListener {

  void onSelect(CollageItem item);

  void onMove(CollageItem item, float offsetX, float offsetY);

  void onTransform(CollageItem item, float offsetX, float offsetY, float scale, float rotation);

  void onTranslate(float offsetX, float offsetY);

  void onFlip();

  void onImagesChanged(ArrayList<Bitmap> images);

  void onConfirm();

  void onCancel();

  void onDone();

  void onUndo();
}
