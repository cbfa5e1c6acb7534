/*
 * Draws a colored circle centered in the view. Unchecked, it is a filled disc of radius; checked,
 * it is a filled disc of fillRadius inside a stroked ring at outerRadius. setRadii sets the sizes
 * and setColor sets the paint color, so both are needed before drawing. The paint is created in
 * the one-argument constructor, or in onFinishInflate after inflation from XML.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorView extends View {

    /**
     * Sizes in pixels as passed to setRadii; all are 0 until it is called.
     */
    private int radius;
    private int strokeWidth;
    private int outerRadius;
    private int fillRadius;

    private int color;

    private boolean checked;

    public ColorView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // The center uses integer division before the float conversion, so a width of 41 gives
        // 20.0.
        float rx = getWidth() / 2;
        float ry = getHeight() / 2;

        if(checked) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(rx, ry, fillRadius, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // Subtracting half the stroke keeps the ring's outer edge at outerRadius. With
            // outerRadius 20 and a stroke of 4 the circle is drawn at radius 18, so the ring
            // covers 16 to 20.
            canvas.drawCircle(rx, ry, outerRadius - strokeWidth / 2, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(rx, ry, radius, paint);
        }
    }

    /**
     * Does not invalidate, so the sizes take effect on the next draw, for example after setColor
     * or setChecked.
     */
    public void setRadii(int radius, int outerRadius, int strokeWidth, int fillRadius) {
        this.radius = radius;
        this.outerRadius = outerRadius;
        this.strokeWidth = strokeWidth;
        this.fillRadius = fillRadius;
    }

    private Paint paint;

    public void setColor(int color) {
        this.color = color;
        paint.setColor(this.color);
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }
}
