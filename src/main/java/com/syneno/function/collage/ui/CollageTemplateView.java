/*
 * Draws a collage template preview: a frame in clearPaint's color covers the letterboxed area that
 * matches the aspect ratio, the template's cells are cut out of it as transparent holes, and their
 * outlines are stroked. onLayout passes the view bounds to computeRects, which sets templetRect
 * (the letterboxed area) and borderRect (the same area pulled inward where it meets a view edge).
 * rebuildPath then turns each contour segment into one shared path in borderRect-local
 * coordinates. Until the first changed layout sets ready, setRatio and setTemplet only store their
 * values; after that, each rebuilds what depends on it and redraws.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.android.absbase.utils.ScreenUtils;
import com.syneno.function.collage.layout.AspectRatio;
import com.syneno.function.collage.layout.Contour;
import com.syneno.function.collage.layout.CornerPath;
import com.syneno.utils.ViewUtils;

public class CollageTemplateView extends View {
    private AspectRatio ratio = AspectRatio.SQUARE;
    /**
     * SRC_OUT keeps the source only where the destination is transparent, so the frame painted
     * with it leaves holes wherever the template path was already drawn.
     */
    private static final Xfermode srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    private Paint strokePaint;
    private Paint clearPaint;
    private Paint fillPaint;
    private Path path;
    private RectF borderRect;
    private RectF templetRect;
    private Contour templet;
    /**
     * Stays false until the first changed layout; while it is false, viewRect is null and the
     * rects are unset, so the setters must not compute from them.
     */
    private boolean ready = false;
    private RectF viewRect;
    /**
     * Stroke width in pixels; computeRects halves it with integer division, so a 5 px border
     * insets the edges by 2.
     */
    private final int borderWidth = ScreenUtils.dpToPx(getContext(), 2.0F);

    public CollageTemplateView(Context context, AttributeSet attrs,
                               int style) {
        super(context, attrs, style);
        initPaints();
    }

    public CollageTemplateView(Context context) {
        this(context, null);
    }

    public CollageTemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaints() {
        setWillNotDraw(false);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(borderWidth);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        // Only its alpha matters, because SRC_OUT ignores the destination color; that is why
        // setColor leaves it white.
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(srcOutMode);
        clearPaint.setColor(Color.WHITE);
        clearPaint.setStyle(Paint.Style.FILL);

        path = new Path();
        borderRect = new RectF();
        templetRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ready) {
            canvas.save();
            // The path is built with zero offsets relative to borderRect, so every draw of it
            // first translates to borderRect's corner.
            canvas.translate(borderRect.left, borderRect.top);

            // This stroke is drawn outside the layer, so it shows through the holes, which cover
            // both the fill and the stroke drawn into the layer.
            canvas.drawPath(path, strokePaint);
            canvas.restore();
            // An offscreen layer makes SRC_OUT composite only against the cell shapes and not
            // against what the parent drew underneath.
            int saveLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                Canvas.ALL_SAVE_FLAG);
            int saveCount = canvas.save();
            canvas.translate(borderRect.left, borderRect.top);
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
            canvas.restoreToCount(saveCount);
            // The frame fills templetRect only where the layer is still empty, and the cell pixels
            // become transparent when the layer is merged back.
            canvas.drawRect(templetRect, clearPaint);
            canvas.restoreToCount(saveLayer);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateBounds(ViewUtils.getViewRect(this));
        }
    }

    private void updateBounds(RectF newViewRect) {
        // The !ready check short-circuits before viewRect.equals, because viewRect is null before
        // the first call; an unchanged rect skips the rebuild.
        if (!ready || !viewRect.equals(newViewRect)) {
            ready = true;
            viewRect = newViewRect;
            computeRects(newViewRect);
            rebuildPath();
        }
    }

    public void setRatio(AspectRatio ratio) {
        this.ratio = ratio;
        if (ready) {
            computeRects(viewRect);
            rebuildPath();
        }
    }

    public void setTemplet(Contour templet) {
        this.templet = templet;
        if (ready) {
            rebuildPath();
        }
    }

    public void setColor(int color) {
        strokePaint.setColor(color);
        clearPaint.setColor(color);
        if (ready) {
            requestLayout();
            invalidate();
        }
    }

    private void computeRects(RectF viewRect) {
        float viewWidth = viewRect.width();
        float viewHeight = viewRect.height();
        float aspect = ratio.getRatio();
        float targetWidth = viewWidth;
        float targetHeight = viewHeight;
        // The aspect is width over height. For a 1000x800 view and an aspect of 1, 1.25 >= 1, so
        // targetWidth becomes 800, marginX 100 and marginY 0, giving templetRect (100, 0, 900,
        // 800). With a 4 px border, borderRect becomes (100, 2, 900, 798), since the top and
        // bottom touch the view.
        if (viewWidth / viewHeight >= aspect) {
            targetWidth = viewHeight * aspect;
        } else {
            targetHeight = viewWidth / aspect;
        }
        float marginX = (viewWidth - targetWidth) / 2;
        float marginY = (viewHeight - targetHeight) / 2;
        float endX = marginX + targetWidth;
        float endY = marginY + targetHeight;
        templetRect.set(marginX, marginY, endX, endY);

        // Keep the stroke inside the view where the template touches its edges
        float startX = marginX == 0 ? marginX + borderWidth / 2 : marginX;
        float startY = marginY == 0 ? marginY + borderWidth / 2 : marginY;
        float endOffsetX = endX == viewRect.width() ? endX - borderWidth / 2: endX;
        float endOffsetY = endY == viewRect.height() ? endY - borderWidth / 2 : endY;
        borderRect.set(startX, startY, endOffsetX, endOffsetY);
    }

    private void rebuildPath() {
        path.reset();
        // A null template leaves the path empty, so the frame covers all of templetRect with no
        // holes.
        if (templet != null) {
            int n = templet.size();
            for (int i = 0; i < n; i++) {
                // Each segment is scaled to borderRect's size, so the cells follow the current
                // ratio, and all of them are added to the one path.
                Path tempRect = CornerPath.toPath(templet.getSegment(i), borderRect.width(),
                    borderRect.height(), 0, 0);
                path.addPath(tempRect);
            }
        }
        requestLayout();
        invalidate();
    }
}
