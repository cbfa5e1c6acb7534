/*
 * Draws a circle outline, or a filled disc, centered in the view in one of two colors chosen by a
 * checked flag. setColors turns color resource ids into colors through the application context.
 * The paint is built lazily, on attach or on the first setFillStyle call, with the normal color
 * and CustomRadioButton's stroke width. Each draw picks the color from the checked flag.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.android.absbase.AppContext;

public class CircleBgView extends View {

    /**
     * These hold resolved ARGB colors, not resource ids. Until setColors runs both are 0, so the
     * circle is transparent.
     */
    private int normalColor;
    private int checkedColor;

    private Paint paint;
    private boolean checked;

    public CircleBgView(Context context) {
        super(context);
    }

    public CircleBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColors(int normalColor, int checkedColor) {
        this.normalColor = AppContext.getContext().getResources().getColor(normalColor);
        this.checkedColor = AppContext.getContext().getResources().getColor(checkedColor);
    }

    @Override
    protected void onAttachedToWindow() {
        // The layer type is set on every attach. initPaint keeps an existing paint, so a style
        // chosen by setFillStyle before attaching is kept.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        super.onAttachedToWindow();
        initPaint();
    }

    private void initPaint() {
        if(paint == null) {
            paint = new Paint();

            paint.setColor(normalColor);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(CustomRadioButton.STROKE_WIDTH_PX);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setFillStyle(boolean fill) {
        initPaint();

        if(fill) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }

        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if(checked) {
            paint.setColor(checkedColor);
        } else {
            paint.setColor(normalColor);
        }

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG));
        // The radius is half the width minus half the stroke and half a pixel, so the stroke stays
        // inside the view. With a stroke of 4, a 40-pixel-wide view gives 20 - 2 - 0.5 = 17.5.
        // Only the width is used, so in a tall view the circle is sized by its width.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2,
                getWidth() / 2 - CustomRadioButton.STROKE_WIDTH_PX / 2 - .5f, paint);
    }
}
