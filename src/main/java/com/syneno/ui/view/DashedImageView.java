/*
 * An ImageView that, while showBound is true, draws a 1 dp white dashed rectangle over its clip
 * bounds after the image.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.absbase.utils.ScreenUtils;

public class DashedImageView extends ImageView {

    /**
     * Starts true; the setter does not invalidate, so a change shows on the next redraw.
     */
    private boolean showBound = true;
    private Paint dashPaint;

    public DashedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DashedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBound) {
            canvas.drawRect(canvas.getClipBounds(), dashPaint);
        }
    }

    public void setShowBoundEnable(boolean showBoundEnable) {
        this.showBound = showBoundEnable;
    }

    private void initPaint() {
        // Clears the will-not-draw flag so the framework calls onDraw.
        setWillNotDraw(false);
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Dashes of 8 px on and 8 px off, starting 1 px into the pattern.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{8, 8}, 1);
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(Color.parseColor("#ffffffff"));
        dashPaint.setPathEffect(dashPathEffect);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 1));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Queues a redraw so the outline follows the new size.
        postInvalidate();
    }
}
