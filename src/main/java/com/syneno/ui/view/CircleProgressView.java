/*
 * Draws a ring progress indicator: a stroked background circle and, on top, a stroked arc in the
 * progress color. The arc runs clockwise from twelve o'clock for progress divided by maxProgress
 * of a full turn, with round ends. Attributes, or defaults of a 2 dp stroke, a grey ring and white
 * progress, are read once in the constructor. onLayout fits the ring into the largest centered
 * square inside the padding, and onDraw clips to the padded area before drawing.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.absbase.utils.ScreenUtils;
import com.syneno.R;
import com.syneno.utils.ViewUtils;

public class CircleProgressView extends View {

    private int strokeWidth;
    private int progress;
    private int maxProgress;
    private int backgroundColor;
    private int progressColor;

    private RectF arcRect;

    private Paint paint;

    private RectF bounds;
    private RectF originBounds;

    private static final String TAG = "CircleProgressView";

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        Resources res = getResources();
        if(attrs != null) {
            TypedArray a = res.obtainAttributes(attrs, R.styleable.CircleProgressView);

            progress = a.getInt(0, 0);
            maxProgress = a.getInt(1, 100);

            // The stroke width comes from a referenced dimension resource or a literal dimension,
            // and defaults to 2 dp.
            int strokeWidthInt = a.getResourceId(5, -1);
            if(strokeWidthInt != -1) {
                strokeWidth = res.getDimensionPixelSize(strokeWidthInt);
            } else {
                strokeWidth = a.getDimensionPixelSize(5,
                        ScreenUtils.dpToPx(getContext(), 2.0F));
            }

            int colorInt = a.getResourceId(4, -1);
            if(colorInt != -1) {
                backgroundColor = res.getColor(colorInt);
            } else {
                backgroundColor = a.getColor(4, 0xff888888);
            }

            int progressColorInt = a.getResourceId(2, -1);
            if(progressColorInt != -1) {
                progressColor = res.getColor(progressColorInt);
            } else {
                progressColor = a.getColor(2, 0xffffffff);
            }

            a.recycle();
        } else {
            strokeWidth = ScreenUtils.dpToPx(getContext(), 2.0F);
            maxProgress = 100;
            progress = 0;
            backgroundColor = 0xff888888;
            progressColor = 0xffffffff;
        }

        bounds = new RectF();
        originBounds = new RectF();
        arcRect = new RectF();

        paint = new Paint();
        paint.setAntiAlias(true);
        // The stroke width is set on the paint once here. layoutArc also uses it to inset the
        // circle.
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Does not invalidate, so the new color shows on the next redraw, for example after
     * setProgress.
     */
    public void setProgressColor(int color) {
        this.progressColor = color;
    }

    public int getProgressColor() {
        return progressColor;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if(changed) {
            layoutArc();
        }
    }

    private void layoutArc() {
        RectF rect = ViewUtils.getViewRect(this);

        bounds.set(rect);
        originBounds.set(bounds);
        originBounds.offset(-bounds.left, -bounds.top);

        float w = bounds.width() - getPaddingLeft() - getPaddingRight();
        float h = bounds.height() - getPaddingTop() - getPaddingBottom();

        float cw;

        if(w > h) {
            cw = h;
        } else {
            cw = w;
        }

        // Insets by half the stroke so the stroke's outer edge meets the square. With cw 48 and a
        // stroke of 4, arcRect spans 2 to 46.
        arcRect.left = strokeWidth / 2;
        arcRect.top = strokeWidth / 2;
        arcRect.right = cw - (strokeWidth / 2);
        arcRect.bottom = cw - (strokeWidth / 2);

        // Centers the square along the longer axis.
        arcRect.offset((w - cw) / 2, (h - cw) / 2);

        setProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clips to the content area, using originBounds as the view rect at 0,0. The translate
        // then places arcRect's padding-relative coordinates inside the padding.
        int saveCount = canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(),
                originBounds.right - getPaddingRight(), originBounds.bottom - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop());

        paint.setColor(backgroundColor);
        canvas.drawOval(arcRect, paint);

        // draw progress
        paint.setColor(progressColor);
        // useCenter false draws only the stroked arc. Progress 60 of 100 sweeps 216 degrees from
        // the top.
        canvas.drawArc(arcRect, -90, 360 * ((float)progress / maxProgress), false, paint);
        canvas.restoreToCount(saveCount);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * Stores the value without clamping. layoutArc also calls this to redraw after the geometry
     * changes.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
