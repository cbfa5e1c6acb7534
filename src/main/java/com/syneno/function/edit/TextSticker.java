package com.syneno.function.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.android.absbase.AppContext;
import com.android.absbase.utils.ScreenUtils;
import com.syneno.R;
import com.syneno.bean.EditEmojiBean;
import com.syneno.function.collage.GeometryUtils;
import com.syneno.function.util.BitmapLoader;

public class TextSticker implements Sticker {
  // Upper bound for the sticker width while scaling
  private static final float MAX_WIDTH = BitmapLoader.SMALLEST_SIZE * 1.5f;
  public static final int SMALLEST_SIZE = AppContext.get().getResources().getDimensionPixelSize(R.dimen.scale_smallest_size);
  private static final float PADDING = ScreenUtils.dp(AppContext.get(), 8f);
  private static final float CORNER_RADIUS = ScreenUtils.dp(AppContext.get(), 4f);
  public static final int BLACK_COLOR = Color.rgb(0, 0, 0);
  public static final int SHADOW_DX = ScreenUtils.dp(AppContext.get(), 0f);
  public static final int SHADOW_DY = ScreenUtils.dp(AppContext.get(), 0f);
  public static final int SHADOW_RADIUS = ScreenUtils.dp(AppContext.get(), 5f);
  private Bitmap bitmap;
  private Canvas canvas;
  private RectF bounds;
  private RectF hitRect = new RectF();
  private RectF borderRect = new RectF();
  private RectF cropRect = new RectF();
  private RectF paddedRect = new RectF();
  private boolean selected;
  private RectF resizeHandle;
  private RectF deleteHandle;
  private Matrix rotateMatrix;
  private boolean hidden = false;

  // Maximum width of the added text
  private float maxWidth = ScreenUtils.screenWidth(AppContext.get()) - ScreenUtils.dp(AppContext.get(), 40f);
  private float cornerRadius = CORNER_RADIUS;
  private float padding = PADDING;
  private float rotation = 0;
  private TextPaint textPaint;
  private TextPaint boldPaint;
  private int layerIndex;
  private boolean enabled = true;
  private boolean outlined = false;
  private int textColor = Color.WHITE;
  private StaticLayout layout;
  private Paint backgroundPaint;
  private SpannableString text;
  private int style = 0;
  private String fontName = "DEFAULT";
  private RectF selectionRect = new RectF();
  private boolean pending = false;
  private boolean ready = false;

  public TextSticker(String t, float x, float y, int color) {
    if (t != null) {
      boldPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
      boldPaint.setAntiAlias(true);
      boldPaint.setColor(Color.WHITE);
      boldPaint.setFakeBoldText(true);
      boldPaint.setTextSize(ScreenUtils.sp(AppContext.get(), 32f));
      backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      backgroundPaint.setStyle(Paint.Style.FILL);
      text = new SpannableString(t);
      bounds = new RectF();
      resizeHandle = new RectF();
      deleteHandle = new RectF();
      rotateMatrix = new Matrix();
      initTextPaint();
      setCenter(x, y);
      applyStyle(color, 0, t);
    }
  }

  private void initTextPaint() {
    textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setAntiAlias(true);
    textPaint.setColor(Color.WHITE);
    textPaint.setTextSize(ScreenUtils.sp(AppContext.get(), 32f));
  }

  public void setCenter(float x, float y) {
    float w = StaticLayout.getDesiredWidth(text, boldPaint);
    if (w > maxWidth) {
      w = maxWidth;
    }
    layout = new StaticLayout(text, boldPaint, (int) (w + 1), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

    float h = layout.getHeight();
    bounds.left = x - w / 2 - padding;
    bounds.top = y - h / 2 - padding;
    bounds.right = bounds.left + w + 2 * padding;
    bounds.bottom = bounds.top + h + 2 * padding;
    updateHandles();
    selectionRect.set(bounds);
  }

  public void applyStyle(int color, int style, String text) {
    this.style = style;
    this.textColor = color;
    this.text = new SpannableString(text);
    switch (this.style) {
      case 0:
        boldPaint.setColor(textColor);
        textPaint.setColor(textColor);
        backgroundPaint.setColor(Color.TRANSPARENT);
        break;
      case 1:
        if (textColor == Color.WHITE) {
          boldPaint.setColor(Color.BLACK);
          textPaint.setColor(Color.BLACK);
        } else {
          boldPaint.setColor(Color.WHITE);
          textPaint.setColor(Color.WHITE);
        }
        backgroundPaint.setColor(textColor);
        break;
      case 2:
        boldPaint.setColor(textColor);
        textPaint.setColor(textColor);
        backgroundPaint.setColor(AppContext.get().getResources().getColor(R.color.text_bg_color_gray));
        break;
      case 3:
        boldPaint.setColor(textColor);
        textPaint.setColor(textColor);
        backgroundPaint.setColor(AppContext.get().getResources().getColor(R.color.text_bg_color_black));
        break;
    }
    updateLayout(true);
  }

  public void setColors(int color, int bgColor) {
    boldPaint.setColor(color);
    textPaint.setColor(color);
    backgroundPaint.setColor(bgColor);
    updateLayout(true);
  }

  public void setFont(Typeface typeface, String fontName) {
    boldPaint.setTypeface(typeface);
    textPaint.setTypeface(typeface);
    this.fontName = fontName;
    updateLayout(true);
  }

  public void setStyle(int style) {
    this.style = style;
  }

  public void setLayerIndex(int layerIndex) {
    if (layerIndex >= 0) {
      this.layerIndex = layerIndex;
    }
  }

  public int getLayerIndex() {
    return layerIndex;
  }

  private void updateLayout(boolean calBounds) {
    if (hasPrintableText()) {
      renderBitmap();
    }
    float width = StaticLayout.getDesiredWidth(text, boldPaint);
    if (width > maxWidth) {
      width = maxWidth;
    }
    layout = new StaticLayout(text, boldPaint, (int) (width + 1), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

    float height = layout.getHeight();
    // Set bounds
    float cx = bounds.centerX();
    float cy = bounds.centerY();
    bounds.left = cx - width / 2 - padding;
    bounds.top = cy - height / 2 - padding;
    bounds.right = bounds.left + width + 2 * padding;
    bounds.bottom = bounds.top + height + 2 * padding;
    updateHandles();
    selectionRect.set(bounds);
    // Draw to bitmap
    if (!hasPrintableText()) {
      if (bitmap != null) {
        bitmap.recycle();
      }
      int w = (int) bounds.width();
      int h = (int) bounds.height();
      w = Math.max(1, w);
      h = Math.max(1, h);
      bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      canvas = new Canvas(bitmap);
      RectF textBackgroundBounds = new RectF(0, 0, w, h);
      canvas.drawRoundRect(textBackgroundBounds, cornerRadius, cornerRadius, backgroundPaint);
      canvas.translate(padding, padding);
      layout.draw(canvas);
    }
  }

  // Draws the text with the regular paint and the base padding into a fresh bitmap
  private void renderBitmap() {
    int w = (int) (StaticLayout.getDesiredWidth(text, textPaint) + 1);
    if (w > maxWidth) {
      w = (int) maxWidth;
    }
    StaticLayout layout = new StaticLayout(text, textPaint, w, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

    // Draw to bitmap
    int h = layout.getHeight();
    w = Math.max(1, w);
    h = Math.max(1, h);
    if (bitmap != null) {
      bitmap.recycle();
    }
    bitmap = Bitmap.createBitmap(w + 2 * (int) PADDING, h + 2 * (int) PADDING, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    RectF textBackgroundBounds = new RectF(0, 0, w + 2 * (int) PADDING, h + 2 * (int) PADDING);
    canvas.drawRoundRect(textBackgroundBounds, CORNER_RADIUS, CORNER_RADIUS, backgroundPaint);
    canvas.translate(PADDING, PADDING);
    layout.draw(canvas);
  }

  @Override
  public void setHidden(boolean hidden) {
    this.hidden = hidden;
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
  public void rotate(float degrees) {
    rotation += degrees;
  }

  @Override
  public float getRotation() {
    return rotation;
  }

  @Override
  public void rotateAndScale(float p1x, float p1y, float p2x, float p2y) {
    // Use center as the pivot point
    float x = bounds.centerX();
    float y = bounds.centerY();
    // Translate according to the center to obtain the triangle vertices before and
    // after transformation
    float x1 = p1x - x;
    float y1 = p1y - y;
    float x2 = p2x - x;
    float y2 = p2y - y;
    float newLength = (float) (Math.sqrt(x2 * x2 + y2 * y2) / Math.sqrt(x1 * x1 + y1 * y1));
    // Reference point on the horizontal line through the center
    float rx = x + 1;
    float ry = y;
    double delta = GeometryUtils.angleBetween(x, y, p1x, p1y, rx, ry);
    double newDelta = GeometryUtils.angleBetween(x, y, p2x, p2y, rx, ry);
    int q1 = GeometryUtils.getQuadrant(x1, y1);
    int q2 = GeometryUtils.getQuadrant(x2, y2);
    double angle = q1 == 1 || q1 == 2 ? -delta : delta;
    double newAngle = q2 == 1 || q2 == 2 ? -newDelta : newDelta;

    scale(newLength);
    rotate((float) (newAngle - angle));
  }

  @Override
  public void scale(float factor) {
    Matrix m = new Matrix();
    m.setScale(factor, factor, bounds.centerX(), bounds.centerY());
    RectF newBounds = new RectF();
    m.mapRect(newBounds, bounds);
    if (newBounds.width() < SMALLEST_SIZE) return;
    if (newBounds.width() > MAX_WIDTH) return;

    padding = padding * factor;
    cornerRadius = cornerRadius * factor;
    boldPaint.setTextSize(boldPaint.getTextSize() * factor);
    maxWidth = maxWidth * factor;
    float w = StaticLayout.getDesiredWidth(text, boldPaint);
    if (w > maxWidth) {
      w = maxWidth;
    }
    layout = new StaticLayout(text, boldPaint, (int) (w + 1), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
    bounds = newBounds;
    updateHandles();
    selectionRect.set(bounds);
    if (!hasPrintableText()) {
      if (bitmap != null) {
        bitmap.recycle();
      }
      bitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
      canvas = new Canvas(bitmap);
      RectF textBackgroundBounds = new RectF(0, 0, bounds.width(), bounds.height());
      canvas.drawRoundRect(textBackgroundBounds, cornerRadius, cornerRadius, backgroundPaint);
      canvas.translate(padding, padding);
      layout.draw(canvas);
    }
  }

  @Override
  public void translate(float dx, float dy) {
    bounds.offset(dx, dy);
    resizeHandle.offset(dx, dy);
    deleteHandle.offset(dx, dy);
    selectionRect.offset(dx, dy);
  }

  @Override
  public void fitToRect(RectF rect, float offsetX, float offsetY) {
    bounds.left = rect.left - offsetX;
    bounds.right = rect.right - offsetX;
    bounds.top = rect.top - offsetY;
    bounds.bottom = rect.bottom - offsetY;
    updateHandles();
  }

  private boolean hasPrintableText() {
    int count = text.length();
    for (int i = 0; i < count; i++) {
      if (isPrintable(text.charAt(i))) {
        return true;
      }
    }
    return false;
  }

  @Override
  public RectF getSelectionRect() {
    return selectionRect;
  }

  @Override
  public Bitmap getBitmap() {
    return bitmap;
  }

  @Override
  public Integer getBgColor() {
    return 0;
  }

  @Override
  public void setShear(float shearValue) {
  }

  @Override
  public void setSpacing(float leading) {

  }

  @Override
  public RectF getCoverRect() {
    return null;
  }

  @Override
  public int getType() {
    return 2;
  }

  @Override
  public void setOpacity(float opacity) {

  }

  @Override
  public void setGlow(boolean isOn, float progress) {

  }

  @Override
  public void setAlpha(float alpha) {

  }

  @Override
  public Bitmap getPreviewBitmap(boolean crop, boolean draw) {
    return null;
  }

  @Override
  public Integer getOriginalBitmapHashCode() {
    return null;
  }

  @Override
  public void onRelease() {

  }

  @Override
  public void recycle() {
    if (bitmap != null) {
      bitmap.recycle();
    }
  }

  @Override
  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public void setPlaceholder(boolean placeholder) {
    pending = placeholder;
  }

  private void updateHandles() {
    resizeHandle.left = bounds.right - EditEmojiBean.HANDLE_SIZE;
    resizeHandle.top = bounds.bottom - EditEmojiBean.HANDLE_SIZE;
    resizeHandle.right = bounds.right + EditEmojiBean.HANDLE_SIZE;
    resizeHandle.bottom = bounds.bottom + EditEmojiBean.HANDLE_SIZE;
    deleteHandle.left = bounds.left - EditEmojiBean.HANDLE_SIZE;
    deleteHandle.top = bounds.top - EditEmojiBean.HANDLE_SIZE;
    deleteHandle.right = bounds.left + EditEmojiBean.HANDLE_SIZE;
    deleteHandle.bottom = bounds.top + EditEmojiBean.HANDLE_SIZE;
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
  public RectF getHitRect() {
    return hitRect;
  }

  @Override
  public RectF getBorderRect() {
    return borderRect;
  }

  @Override
  public RectF getCropRect() {
    return cropRect;
  }

  @Override
  public RectF getPaddedRect() {
    return paddedRect;
  }

  public int getStyle() {
    return style;
  }

  public String getText() {
    return text.toString();
  }

  public void setText(String text) {
    this.text = new SpannableString(text);
    updateLayout(true);
  }

  public String getFontName() {
    return fontName;
  }

  // True for characters outside the plain XML character ranges, such as surrogate halves of emoji
  private boolean isPrintable(char c) {
    return c != '\u0000' && c != '\t' && c != '\n' && c != '\r' && (c <= '\u001f' || c > '\ud7ff') && (c < '\ue000' || c > '\ufffd') && (c <= '\uffff' || c > 1114111);
  }
}
