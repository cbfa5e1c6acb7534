/*
 * Contract for one collage cell, which also receives touch events as a CollageTouchHandler
 * listener. A cell holds an original bitmap and other bitmaps, its place in the layout as rects, a
 * clip path, a region and a polygon, and a draw matrix and translation for the image inside it.
 * Layout, translation, bitmap and filter setters feed that state. Getters such as getRegion,
 * getCurrentRect, mapPoint and containsPoints read it back.
 */
package com.syneno.function.collage.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.syneno.bean.BitmapBean;
import com.syneno.function.adjust.FilterAdjustItem;
import com.syneno.function.collage.CollageTouchHandler;
import com.syneno.function.collage.layout.Polygon;
import com.syneno.function.collage.layout.state.CropState;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public interface CollageItem extends CollageTouchHandler.CollageListener {

  void reset();

  void refresh();

  boolean hasImage();

  Bitmap getOriginalBitmap();

  void setOriginalBitmap(Bitmap bitmap);

  /**
   * Takes the same arguments as restoreLayout: cell rect, clip path, reference rect, space rect,
   * image polygon and crop state.
   */
  void applyLayout(RectF rect, Path path, RectF refRect, RectF space, Polygon imageRect,
                   CropState cropState);

  void release();

  void setBitmaps(Bitmap bitmap, Bitmap mIconBitmap, boolean isLoadAgain);

  void setRects(RectF defaultRect, RectF refRect);

  void setIsTouch(boolean mIsTouch);

  void setIsInChange(boolean isInChange);

  void setImages(List<FilterAdjustItem> mImageSticker, FilterAdjustItem s);

  Region getRegion();

  void setPath(Path path);

  Path getPath();

  float getTranslateX();

  float getTranslateY();

  void setFilterBitmap(Bitmap bitmap);

  void setFilterValue(int value);

  Matrix getDrawMatrix();

  void setEditable(boolean booleanValue);

  void clearImages();

  BitmapBean getBitmapBean();

  void setBitmapBean(BitmapBean bitmapBean);

  void setTemplateIndex(int lastTemplatePosition);

  void translateBy(float translateDx, float translateDy);

  Bitmap getBitmapAt(int position);

  float[] mapPoint(float x, float y);

  boolean containsPoints(float floats[]);

  Bitmap getBitmapById(long adjustId);

  RectF getCurrentRect();

  RectF getDefaultRect();

  void flush();

  /**
   * True puts the cell's filter view up, false captures it back; returns the filter percentage.
   */
  Integer getBitmapHash(boolean original);

  void recycle();

  void setFilter(GPUImageFilter filter);

  Integer getOriginalBitmapHashCode();

  Polygon getCollage();

  void restoreLayout(RectF rect, Path path, RectF refRect, RectF space, Polygon imageRect,
                     CropState cropState);

  boolean hasChanged();

}
