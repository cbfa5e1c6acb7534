/*
 * Draws a pie-style progress indicator: a filled background disc with a filled sector on top. The
 * sector is the completed share, drawn clockwise from twelve o'clock, or in fill mode 1 the
 * remaining share. Attributes are read once in the constructor. When the layout changes, onLayout
 * recomputes the largest centered square inside the padding, and onDraw clips to the padded
 * content and draws the disc and the sector from progress divided by maxProgress. setProgress
 * stores the value and invalidates, while setMaxProgress only stores it, so set the maximum before
 * the progress.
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

public class CircleFillProgressView extends View {

    /**
     * Because the paint fills, the stroke width only insets the disc here. With the default of 0
     * dp the disc touches the edges of the square.
     */
    private int strokeWidth;
    private int progress;
    private int maxProgress;
    private int backgroundColor;
    private int progressColor;

    private RectF arcRect;

    private Paint paint;

    /**
     * bounds holds the view rect from ViewUtils. originBounds is the same rect moved to 0,0 and is
     * used for clipping in onDraw.
     */
    private RectF bounds;
    private RectF originBounds;

    private static final String TAG = "CircleFillProgressView";

    // 0 绘制已完成部分 1 绘制剩余部分
    private int fillMode = 0;

    public CircleFillProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs);
    }

    public CircleFillProgressView(Context context) {
        this(context, null);
    }

    private void initAttributes(AttributeSet attrs) {
        Resources res = getResources();
        if(attrs != null) {
            TypedArray a = res.obtainAttributes(attrs, R.styleable.CircleProgressView);

            progress = a.getInt(0, 0);
            maxProgress = a.getInt(1, 100);

            // A resource reference is resolved through Resources. Otherwise the attribute is read
            // as a literal value, and the color attributes below follow the same pattern.
            int strokeWidthInt = a.getResourceId(5, -1);
            if(strokeWidthInt != -1) {
                strokeWidth = res.getDimensionPixelSize(strokeWidthInt);
            } else {
                strokeWidth = a.getDimensionPixelSize(5,
                        ScreenUtils.dpToPx(getContext(), 0.0F));
            }

            int colorInt = a.getResourceId(4, -1);
            if(colorInt != -1) {
                backgroundColor = res.getColor(colorInt);
            } else {
                backgroundColor = a.getColor(4, 0xFFFFFFFF);
            }

            int progressColorInt = a.getResourceId(2, -1);
            if(progressColorInt != -1) {
                progressColor = res.getColor(progressColorInt);
            } else {
                progressColor = a.getColor(2, 0xff888888);
            }
            // Values other than 0 and 1 draw only the background disc.
            fillMode = a.getInt(3, 0);
            a.recycle();
        } else {
            // Without attributes, fillMode keeps its field default of 0.
            strokeWidth = ScreenUtils.dpToPx(getContext(), 0.0F);
            maxProgress = 100;
            progress = 0;
            backgroundColor = 0xFFffffff;
            progressColor = 0xff888888;
        }

        bounds = new RectF();
        originBounds = new RectF();
        arcRect = new RectF();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Geometry is recomputed only when the position or size changed.
        if(changed) {
            layoutArc();
        }
    }

    private void layoutArc() {
        RectF rect = ViewUtils.getViewRect(this);

        bounds.set(rect);
        originBounds.set(bounds);
        originBounds.offset(-bounds.left, -bounds.top);

        // w and h are the content size, and cw, the smaller of the two, is the side of the
        // centered square. For example, a 120x80 view with 10 padding gives w=100, h=60 and cw=60.
        // With a stroke of 0, arcRect is then (0,0)-(60,60) shifted by (20,0).
        float w = bounds.width() - getPaddingLeft() - getPaddingRight();
        float h = bounds.height() - getPaddingTop() - getPaddingBottom();

        float cw;

        if(w > h) {
            cw = h;
        } else {
            cw = w;
        }

        // strokeWidth / 2 is integer division, so a stroke of 3 insets by 1.
        arcRect.left = strokeWidth / 2;
        arcRect.top = strokeWidth / 2;
        arcRect.right = cw - (strokeWidth / 2);
        arcRect.bottom = cw - (strokeWidth / 2);

        arcRect.offset((w - cw) / 2, (h - cw) / 2);

        // Redraws with the new geometry, keeping the current progress.
        setProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int saveCount = canvas.save();
        // originBounds is the view's size at origin 0,0, so this clips to the content area. The
        // translate then places the padding-relative arcRect inside the padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(),
                originBounds.right - getPaddingRight(), originBounds.bottom - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop());

        paint.setColor(backgroundColor);
        canvas.drawOval(arcRect, paint);

        // draw progress
        paint.setColor(progressColor);
        if (fillMode == 0){
            // The sweep is the completed fraction of 360 degrees starting at -90, the top.
            // Progress 25 of 100 sweeps 90 degrees, to three o'clock, and useCenter true makes the
            // arc a wedge.
            canvas.drawArc(arcRect, -90, 360 * ((float)progress / maxProgress), true, paint);
        }
        else if (fillMode == 1) {
            // Starts where the completed part would end and sweeps the rest. Progress 25 of 100
            // starts at 0 degrees and sweeps 270.
            canvas.drawArc(arcRect, -90 + 360 * ((float)progress / maxProgress),
                    360 * ((float) (maxProgress - progress) / maxProgress), true, paint);
        }
        canvas.restoreToCount(saveCount);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * Does not invalidate, so the new maximum shows on the next redraw.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
