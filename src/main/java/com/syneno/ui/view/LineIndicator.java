/*
 * Draws a line across the view and, over it, the segment for currentPage, with the width split
 * into pageCount equal parts. Touch down and move turn the finger's x into a page, set it and tell
 * the listener; setCurrentPage and updateCurrentPage only redraw. pkgName is stored for callers
 * and is not used for drawing or touch. It has only the Context constructor, so it is built in
 * code.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.android.absbase.utils.ScreenUtils;

/**
 * Page indicator for packs with many pages: a track split into pageCount equal parts with the
 * current part highlighted. Touching or dragging along it picks the page under the finger.
 */
public class LineIndicator extends View {

    public interface LineIndicatorListener {
        void onPageSelected(int nextPage);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount = 1;
    private int currentPage;
    private String pkgName;
    private LineIndicatorListener listener;

    public LineIndicator(Context context) {
        super(context);
        // 3dp strokes with round caps, so each segment reaches half a stroke past its end points.
        float stroke = ScreenUtils.dpToPx(3f);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        // The track is white with partial alpha; the current segment is opaque white.
        trackPaint.setColor(0x4DFFFFFF);
        currentPaint.setStrokeWidth(stroke);
        currentPaint.setStrokeCap(Paint.Cap.ROUND);
        currentPaint.setColor(0xFFFFFFFF);
    }

    public void setPageCount(int pageCount) {
        // Kept at 1 or more, so the divisions by pageCount in onTouchEvent and onDraw never divide
        // by zero.
        this.pageCount = Math.max(1, pageCount);
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        // Not clamped, so a page outside 0..pageCount-1 is drawn beyond the track.
        this.currentPage = currentPage;
        invalidate();
    }

    /**
     * Called as the pager moves; redraws without telling the listener.
     */
    public void updateCurrentPage(int currentPage) {
        setCurrentPage(currentPage);
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setOnPageChangeListener(LineIndicatorListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            if (width > 0) {
                // Float math, then truncation: with width 300 and 5 pages, a finger 130px past the
                // padding gives 130 * 5 / 300 = 2.17, so page 2.
                int page = (int) ((event.getX() - getPaddingLeft()) * pageCount / width);
                page = Math.max(0, Math.min(pageCount - 1, page));
                // The listener hears only a change of page, not every move.
                if (page != currentPage) {
                    setCurrentPage(page);
                    if (listener != null) {
                        listener.onPageSelected(page);
                    }
                }
            }
            return true;
        }
        // Up and cancel are consumed too, but need no work.
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float y = getHeight() / 2f;
        canvas.drawLine(left, y, left + width, y, trackPaint);
        // With width 300 and 5 pages, each part is 60px, so page 2 runs from 120 to 180.
        float part = width / pageCount;
        canvas.drawLine(left + part * currentPage, y, left + part * (currentPage + 1), y, currentPaint);
    }
}
