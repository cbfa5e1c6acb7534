package com.syneno.function.edit;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.android.absbase.AppContext;
import com.syneno.R;

/**
 * Geometry shared by the bitmap stickers (EditEmojiBean, ImageBean): a rect in screen
 * coordinates turned by rotation degrees about its center, with square handles of side
 * 2 * handleSize on its corners and side midpoints. The edge handles stretch the rect along its
 * own axes while the opposite edge stays where it is on screen.
 */
public abstract class RectSticker implements Sticker {
  private static final int SMALLEST_SIZE = AppContext.getContext().getResources()
      .getDimensionPixelSize(R.dimen.scale_smallest_size);

  protected RectF bounds = new RectF();
  protected float rotation;
  protected boolean selected;
  protected boolean hidden;
  private final float handleSize;
  private final Matrix rotateMatrix = new Matrix();
  private final RectF selectionRect = new RectF();
  private final RectF resizeHandle = new RectF();
  private final RectF deleteHandle = new RectF();
  private final RectF coverRect = new RectF();
  private final RectF leftHandle = new RectF();
  private final RectF rightHandle = new RectF();
  private final RectF topHandle = new RectF();
  private final RectF bottomHandle = new RectF();

  protected RectSticker(float handleSize) {
    this.handleSize = handleSize;
  }

  protected void setBounds(RectF rect) {
    bounds.set(rect);
    selectionRect.set(rect);
    updateHandles();
  }

  private void updateHandles() {
    square(resizeHandle, bounds.right, bounds.bottom);
    square(deleteHandle, bounds.left, bounds.top);
    square(coverRect, bounds.left, bounds.bottom);
    square(leftHandle, bounds.left, bounds.centerY());
    square(rightHandle, bounds.right, bounds.centerY());
    square(topHandle, bounds.centerX(), bounds.top);
    square(bottomHandle, bounds.centerX(), bounds.bottom);
  }

  private void square(RectF out, float cx, float cy) {
    out.set(cx - handleSize, cy - handleSize, cx + handleSize, cy + handleSize);
  }

  /**
   * Moves the edges by the given deltas in the rect's own frame. A change that would make a side
   * shorter than the smallest size is ignored.
   */
  private void stretch(float dl, float dt, float dr, float db) {
    RectF r = new RectF(bounds.left + dl, bounds.top + dt, bounds.right + dr, bounds.bottom + db);
    if (r.width() < SMALLEST_SIZE || r.height() < SMALLEST_SIZE) {
      return;
    }
    // The point opposite the moved edge keeps its screen position.
    PointF before = toScreen(bounds, anchor(bounds, dl, dr, false), anchor(bounds, dt, db, true));
    PointF after = toScreen(r, anchor(r, dl, dr, false), anchor(r, dt, db, true));
    r.offset(before.x - after.x, before.y - after.y);
    setBounds(r);
  }

  private static float anchor(RectF rect, float dStart, float dEnd, boolean vertical) {
    if (dStart != 0) {
      return vertical ? rect.bottom : rect.right;
    }
    if (dEnd != 0) {
      return vertical ? rect.top : rect.left;
    }
    return vertical ? rect.centerY() : rect.centerX();
  }

  private PointF toScreen(RectF rect, float x, float y) {
    Matrix m = new Matrix();
    m.setRotate(rotation, rect.centerX(), rect.centerY());
    float[] p = {x, y};
    m.mapPoints(p);
    return new PointF(p[0], p[1]);
  }

  @Override
  public void translate(float dx, float dy) {
    bounds.offset(dx, dy);
    selectionRect.offset(dx, dy);
    updateHandles();
  }

  @Override
  public void scale(float factor) {
    float w = bounds.width() * factor;
    float h = bounds.height() * factor;
    if (Float.isNaN(factor) || Math.min(w, h) < SMALLEST_SIZE || Float.isInfinite(w)) {
      return;
    }
    float cx = bounds.centerX();
    float cy = bounds.centerY();
    setBounds(new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2));
  }

  @Override
  public void rotate(float degrees) {
    rotation += degrees;
  }

  /**
   * Scales by the ratio of the points' distances to the center and turns by the angle between
   * them, so the corner under the finger follows it.
   */
  @Override
  public void rotateAndScale(float p1X, float p1Y, float p2X, float p2Y) {
    float cx = bounds.centerX();
    float cy = bounds.centerY();
    double before = Math.atan2(p1Y - cy, p1X - cx);
    double after = Math.atan2(p2Y - cy, p2X - cx);
    scale((float) (Math.hypot(p2X - cx, p2Y - cy) / Math.hypot(p1X - cx, p1Y - cy)));
    rotate((float) Math.toDegrees(after - before));
  }

  @Override
  public void fitToRect(RectF rect, float dX, float dY) {
    setBounds(new RectF(rect.left - dX, rect.top - dY, rect.right - dX, rect.bottom - dY));
  }

  @Override
  public void setOpacity(float delta) {
    stretch(delta, 0, 0, 0);
  }

  @Override
  public void setAlpha(float delta) {
    stretch(0, 0, delta, 0);
  }

  @Override
  public void setShear(float delta) {
    stretch(0, delta, 0, 0);
  }

  @Override
  public void setSpacing(float delta) {
    stretch(0, 0, 0, delta);
  }

  @Override
  public Matrix getRotateMatrix() {
    rotateMatrix.setRotate(-rotation, bounds.centerX(), bounds.centerY());
    return rotateMatrix;
  }

  @Override
  public RectF getRect() {
    return bounds;
  }

  @Override
  public float getRotation() {
    return rotation;
  }

  @Override
  public boolean isSelected() {
    return selected;
  }

  @Override
  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  @Override
  public RectF getSelectionRect() {
    return selectionRect;
  }

  @Override
  public RectF getResizeHandle() {
    return resizeHandle;
  }

  @Override
  public RectF getDeleteHandle() {
    return deleteHandle;
  }

  @Override
  public RectF getCoverRect() {
    return coverRect;
  }

  @Override
  public RectF getHitRect() {
    return leftHandle;
  }

  @Override
  public RectF getCropRect() {
    return rightHandle;
  }

  @Override
  public RectF getBorderRect() {
    return topHandle;
  }

  @Override
  public RectF getPaddedRect() {
    return bottomHandle;
  }

  @Override
  public Integer getBgColor() {
    return 0;
  }

  @Override
  public void setGlow(boolean b, float f) {
  }

  @Override
  public void onRelease() {
  }
}
