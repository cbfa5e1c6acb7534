/*
 * Draws the outlines of a layout's cells over the image, fitted to the layout's aspect ratio and
 * centered in the padded area, and can pulse a fill over the current cell. Each onDraw computes
 * the fitted frame, a border of 4% of its longer side, and each cell rect from fractional
 * coordinates. When drawCurrent is on, a main-looper Handler posts message 1 every 150 ms to
 * invalidate, so the pulse alpha advances one step per frame.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syneno.R;
import com.syneno.function.collage.CollageLayouts;

/**
 * Show the collage
 */
public class CollageView extends ImageView {
  /**
   * Draw the current selected cell or not
   */
  private boolean drawCurrent;
  /**
   * The line size
   */
  private float lineSize;
  /**
   * The rect for cell
   */
  private RectF cellRect = new RectF();
  /**
   * For draw the lines of the cells
   */
  private Paint paint;
  /**
   * The default line color
   */
  private int defaultColor;
  /**
   * Second color
   */
  private int secondaryColor;
  /**
   * The current cell fill color
   */
  private int currentColor;
  /**
   * The border width
   */
  private float borderWidth;
  /**
   * Control the flashing
   */
  private Handler handler;
  /**
   * The steps of the pulse
   */
  private int pulseStep = 0;
  /**
   * The direction of the pulse
   */
  private boolean pulseUp = true;

  /**
   * Cell rects in fractions of the frame plus the index of the current cell; the layout data
   * supplies the width-over-height ratio.
   */
  private CollageLayouts.Layout2 collage;
  private CollageLayouts collageData;

  public CollageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  /**
   * Set up the line paint
   */
  private void init() {
    paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setAntiAlias(true);
    loadColors();
    lineSize = getResources().getDimensionPixelSize(R.dimen.collage_view_line_size);
    paint.setStrokeWidth(lineSize);
  }

  /**
   * Turning this on creates the handler once. Turning it off stops onDraw from posting new
   * messages, though a pending one still fires one last invalidate.
   */
  public void setDrawCurrent(boolean toDraw) {
    drawCurrent = toDraw;
    if (drawCurrent && handler == null) {
      handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
          if (msg.what == 1) {
            invalidate();
          }
        }
      };
    }
  }

  public CollageLayouts.Layout2 getCollage() {
    return collage;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (collage == null || collageData == null) {
      return;
    }
    // Clip bounds are inset by padding and half the stroke so the outer lines are not cut; the
    // compound assignments truncate to int.
    Rect rect = canvas.getClipBounds();
    final float halfStroke = lineSize / 2;
    rect.left  += getPaddingLeft() + halfStroke;
    rect.top += getPaddingTop() + halfStroke;
    rect.right  -= getPaddingRight() + halfStroke;
    rect.bottom -= getPaddingBottom() + halfStroke;

    float ratio = collageData.getAspectRatio();
    float viewRatio = (float) rect.width()/rect.height();
    float viewStartLeft = rect.left;
    float viewStartTop = rect.top;

    float viewWidth  = rect.width();
    float viewHeight = rect.height();
    // A layout wider than the view fills the width and is centered vertically; otherwise it fills
    // the height. Example: a 400x400 area with ratio 0.5 keeps height 400, gets width 200 and
    // shifts left by 100.
    if (viewRatio <= ratio) {
      viewHeight = (rect.width() / ratio);
      viewStartTop  += (rect.height() - viewHeight)/2;
    } else {
      viewWidth      = rect.height() * ratio;
      viewStartLeft += (rect.width() - viewWidth)/2;
    }

    // Continuing the example: border 0.04*400=16 and the frame grows to 232x432. A cell spanning 0
    // to 1 maps to 16..216 in x, exactly the 200 fitted pixels. Cells meeting at 0.5 end at 100
    // and start at 132, leaving a 32 px gap.
    this.borderWidth = Math.max(viewWidth, viewHeight) * 0.04f;

    viewWidth  += this.borderWidth * 2;
    viewHeight += this.borderWidth * 2;

    for (int i = 0; i < collage.getRects().length; i++) {
      RectF cell = collage.getRect(i);
      cellRect.left = cell.left * viewWidth + this.borderWidth;
      cellRect.top = cell.top * viewHeight + this.borderWidth;
      cellRect.right = cell.right * viewWidth - this.borderWidth;
      cellRect.bottom = cell.bottom * viewHeight - this.borderWidth;

      canvas.drawRect(viewStartLeft + cellRect.left, viewStartTop + cellRect.top,
          viewStartLeft + cellRect.right, viewStartTop + cellRect.bottom, paint);

      if (drawCurrent && i == collage.getId()) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(currentColor);
        // Alpha is step times 51, so steps 0 to 5 cover 0 to 255. The step then moves one way and
        // bounces at each end, giving 0, 51, ..., 255, 204, ..., 0, 51 over successive draws.
        paint.setAlpha(pulseStep * 51);
        if (pulseUp) {
          if (pulseStep == 5) {
            pulseUp = false;
            --pulseStep;
          } else {
            ++pulseStep;
          }
        } else {
          if (pulseStep == 0) {
            pulseUp = true;
            ++pulseStep;
          } else {
            --pulseStep;
          }
        }
        canvas.drawRect(viewStartLeft + cellRect.left, viewStartTop + cellRect.top,
            viewStartLeft + cellRect.right, viewStartTop + cellRect.bottom, paint);
        // Restores the stroke paint so later cells draw as outlines again.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(defaultColor);
        paint.setAlpha(0xFF);
      }
    }

    // Only one message is pending at a time, so extra draws do not stack timers, but every draw
    // still advances the pulse.
    if (drawCurrent && !handler.hasMessages(1)) {
      handler.sendEmptyMessageDelayed(1, 150);
    }
  }

  /**
   * Load the colors
   */
  private void loadColors() {
    Resources resources = getResources();
    defaultColor = resources.getColor(R.color.main_collage_default_color);
    secondaryColor = resources.getColor(R.color.main_collage_default_color);
    currentColor = resources.getColor(R.color.main_collage_current_color);
    paint.setColor(defaultColor);
  }

  /**
   * Takes a color resource id, not a color value; postInvalidate allows calls off the UI thread.
   */
  public void setCollageColor(int color) {
    defaultColor = getResources().getColor(color);
    paint.setColor(defaultColor);
    postInvalidate();
  }
}
