/*
 * A slider view that draws bitmaps along a horizontal (orientation 0) or vertical (orientation 1)
 * axis and reports the thumb position as a fraction. initView decodes the thumb, track and end
 * images from layout attributes. An up event moves the thumb directly; other events go through a
 * GestureDetector whose scroll callback does the same. Both paths end in updatePosition, which
 * clamps, redraws and notifies the listener. It reads the size that onDraw caches, so it depends
 * on a draw having run.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.syneno.R;

public class CustomSeekBar extends View {

    private Bitmap thumbBitmap = null;
    private Bitmap trackBitmap = null;
    private Bitmap endBitmap = null;
    private Rect trackSrcRect = null;
    private Rect endSrcRect = null;
    private Paint paint = null;
    private OnPositionChangeListener listener = null;
    private boolean isScroll = false;

    /**
     * Pixel distance of the thumb's left or top edge from the start of the axis; updatePosition
     * keeps it between 0 and the view size minus the thumb size.
     */
    private int thumbOffset = 0;
    private Drawable track;
    /**
     * 0 is horizontal and 1 vertical, read with default 0; onDraw draws nothing for any other
     * value.
     */
    private int orientation;

    private GestureDetector gestureDetector;
    private ScrollGestureListener scrollGestureListener;
    /**
     * Cached by onDraw from the clip bounds and read by updatePosition; both are 0 until the first
     * draw.
     */
    private int height;
    private int width;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        initView(context, attrs);
    }

    public interface OnPositionChangeListener {
        public void onPositionChanged(float position);
    }

    /**
     * The progress resource is decoded twice, as a Drawable for the vertical track and as a Bitmap
     * for the horizontal one. getWidth is called on each decoded bitmap at once, so all three
     * resource attributes must name decodable images.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar);
        // attribute indices: 0 orientation, 1 progress drawable, 2 end drawable, 3 thumb
        orientation = typedArray.getInt(0, 0);
        int leftThumb = typedArray.getResourceId(3, 0);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), leftThumb);
        int progressRes = typedArray.getResourceId(1, 0);
        track = getResources().getDrawable(progressRes);
        trackBitmap = BitmapFactory.decodeResource(getResources(), progressRes);
        trackSrcRect = new Rect(0, 0, trackBitmap.getWidth(), trackBitmap.getHeight());
        int end = typedArray.getResourceId(2, 0);
        endBitmap = BitmapFactory.decodeResource(getResources(), end);
        endSrcRect = new Rect(0, 0, endBitmap.getWidth(), endBitmap.getHeight());
        typedArray.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (orientation == 1) {
            track.setBounds(w / 2 - trackBitmap.getWidth() / 2, 0, w / 2 + trackBitmap.getWidth() / 2, h);
            thumbOffset = h - thumbBitmap.getHeight();
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        initAttrs(context, attrs);
        paint = new Paint();
        scrollGestureListener = new ScrollGestureListener();
        gestureDetector = new GestureDetector(context, scrollGestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (orientation == 0) {
                updatePosition(event.getX());
            } else {
                updatePosition(event.getY());
            }
            isScroll = false;
            return true;
        }
        return this.gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        Rect rect = canvas.getClipBounds();
        height = rect.height();
        width = rect.width();
        int tmpThumbWidthHalf = thumbBitmap.getWidth();
        int tmpThumbHeight = thumbBitmap.getHeight();
        if (orientation == 0) {
            Rect trackDstRect = null;
            Rect endDstRect = null;
            int tmpTrackHeight = trackBitmap.getHeight();
            // tmpThumbWidthHalf holds the thumb's full width. The filled track runs from the left
            // edge to the thumb's left edge and is centred vertically at the bitmap's height: for
            // height 60 and a 10 px bitmap it spans 25 to 35.
            trackDstRect = new Rect(0 + rect.left, height / 2 - tmpTrackHeight / 2 + rect.top, thumbOffset + rect.left, height / 2 + tmpTrackHeight / 2 + rect.top);
            endDstRect = new Rect(thumbOffset + tmpThumbWidthHalf + rect.left, height / 2 - tmpTrackHeight / 2 + rect.top, width + rect.left, height / 2 + tmpTrackHeight / 2 + rect.top);
            canvas.drawBitmap(trackBitmap, trackSrcRect, trackDstRect, paint);
            canvas.drawBitmap(endBitmap, endSrcRect, endDstRect, paint);
            canvas.drawBitmap(thumbBitmap, rect.left + thumbOffset, rect.top + height / 2 - tmpThumbHeight / 2, paint);
        } else if (orientation == 1) {
            track.draw(canvas);
            canvas.drawBitmap(thumbBitmap, rect.left + width / 2 - tmpThumbWidthHalf / 2, rect.top + thumbOffset, paint);
        }
        canvas.restore();
    }

    public void setOnSeekBarChangeListener(OnPositionChangeListener listener) {
        this.listener = listener;
    }

    private void updatePosition(float position) {
        // For width 300 and a 20 px thumb, end is 280: position 140 reports 1 - 140/280 = 0.5,
        // position -5 clamps to 0 and reports 1, and 400 clamps to 280 and reports 0.
        thumbOffset = (int) position;
        if (thumbOffset < 0) {
            thumbOffset = 0;
        }
        int end = 0;
        if (orientation == 0) {
            end = width - thumbBitmap.getWidth();
        } else if (orientation == 1) {
            end = height - thumbBitmap.getHeight();
        }

        if (thumbOffset > end) {
            thumbOffset = end;
        }

        invalidate();
        if (listener != null) {
            listener.onPositionChanged(1 - (thumbOffset / (float) end));
        }
    }

    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (orientation == 0) {
                updatePosition(e2.getX());
            } else if (orientation == 1) {
                updatePosition(e2.getY());
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            isScroll = true;
            return true;
        }
    }
}
