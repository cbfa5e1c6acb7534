package com.syneno.function.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.bean.EditEmojiBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo placed on the canvas as a sticker. It is drawn with rounded corners and an inner
 * margin set by two progress values (0..100), and a brush can erase parts of it.
 */
public class ImageBean extends RectSticker {
  private static final float BRUSH_RADIUS = AppContext.getContext().getResources()
      .getDimension(R.dimen.sticker_brush_max_radius) / 2;

  private final int originalHashCode;
  private Bitmap source;
  private Bitmap bitmap;
  private int type = 6;
  private int round;
  private int distance;
  private final List<Path> erased = new ArrayList<>();
  private Path current;

  /**
   * rect is where the photo goes; it is turned by rotate degrees and scaled by scale about its
   * center.
   */
  public ImageBean(RectF rect, Bitmap bm, float rotate, float scale) {
    super(EditEmojiBean.HANDLE_SIZE);
    originalHashCode = bm.hashCode();
    source = bm;
    float w = rect.width() * scale;
    float h = rect.height() * scale;
    setBounds(new RectF(rect.centerX() - w / 2, rect.centerY() - h / 2, rect.centerX() + w / 2, rect.centerY() + h / 2));
    rotation = rotate;
    render();
  }

  /**
   * The frame flag is the sticker type MediaContainerView draws it by.
   */
  public void setFrame(int flag) {
    type = flag;
  }

  @Override
  public int getType() {
    return type;
  }

  public void setBitmap(Bitmap bm) {
    source = bm;
    render();
  }

  /**
   * The view that owns the bean redraws it; animate changes nothing here.
   */
  public void setBitmap(Bitmap bm, boolean animate) {
    setBitmap(bm);
  }

  public void setRound(int progress) {
    round = progress;
    render();
  }

  public void setDistance(int progress) {
    distance = progress;
    render();
  }

  @Override
  public Bitmap getBitmap() {
    return bitmap;
  }

  /**
   * The photo as it was given, without corners, margin or erased parts.
   */
  @Override
  public Bitmap getPreviewBitmap(boolean crop, boolean draw) {
    return source;
  }

  @Override
  public Integer getOriginalBitmapHashCode() {
    return originalHashCode;
  }

  @Override
  public void recycle() {
    if (bitmap != null) {
      bitmap.recycle();
    }
  }

  public float getCircleRadius() {
    return BRUSH_RADIUS;
  }

  /**
   * Starts an erase stroke at a point given relative to the rect's top-left on screen.
   */
  public void beginDrag(float x, float y) {
    float ratio = bitmap.getWidth() / bounds.width();
    float ratioY = bitmap.getHeight() / bounds.height();
    current = new Path();
    current.moveTo(x * ratio, y * ratioY);
    erased.add(current);
  }

  public void transformByPoints(float x1, float y1, float x2, float y2) {
    if (current == null) {
      beginDrag(x1, y1);
    }
    float ratio = bitmap.getWidth() / bounds.width();
    float ratioY = bitmap.getHeight() / bounds.height();
    current.lineTo(x2 * ratio, y2 * ratioY);
    render();
  }

  public void finishEdit() {
    current = null;
  }

  /**
   * The margin is distance percent of half the shorter side, the corner radius round percent of
   * half of what is left.
   */
  private void render() {
    int w = source.getWidth();
    int h = source.getHeight();
    if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
      bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    float margin = Math.min(w, h) / 2f * distance / 100f;
    RectF inner = new RectF(margin, margin, w - margin, h - margin);
    float radius = Math.min(inner.width(), inner.height()) / 2f * round / 100f;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    canvas.drawRoundRect(inner, radius, radius, paint);
    Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    eraser.setStyle(Paint.Style.STROKE);
    eraser.setStrokeCap(Paint.Cap.ROUND);
    eraser.setStrokeWidth(2 * BRUSH_RADIUS * w / bounds.width());
    eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    for (Path path : erased) {
      canvas.drawPath(path, eraser);
    }
  }
}
