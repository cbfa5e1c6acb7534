/*
 * Draws a 0 to 100 slider straight onto the canvas, with the track set in from the padding by the
 * thumb radius. Touches turn the finger's x into a progress value through trackTouch, which uses
 * the same setProgress path as calls from code; only the fromUser flag given to the listener
 * differs. onDraw reads progress, text and showVerticalLine on every frame, so each setter ends
 * with invalidate. The track geometry getters and drawTrack are protected so that subclasses can
 * reshape the track.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syneno.R;

/**
 * A seek bar from 0 to 100 that shows a number above its thumb: the progress, or the text last
 * given to setText. With the vertical line on, a mark shows the middle of the track.
 */
public class CustomNumSeekBar extends View {
    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackHeight;

    private int progress;
    private String text;
    private boolean showVerticalLine;
    private CustomNumSeekBarListener listener;

    public CustomNumSeekBar(Context context) {
        this(context, null);
    }

    public CustomNumSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNumSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled by screen density, so at density 2 the thumb radius is 16px and
        // the track is 4px tall.
        thumbRadius = 8 * density;
        trackHeight = 2 * density;
        trackPaint.setColor(getResources().getColor(R.color.edit_bottom_unselect_color));
        progressPaint.setColor(getResources().getColor(R.color.accent_color));
        textPaint.setColor(getResources().getColor(R.color.white_bg_text_color));
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSeekBarChangeListener(CustomNumSeekBarListener listener) {
        this.listener = listener;
    }


    /**
     * Clamped to 0..100; the listener hears it as not from the user, as with SeekBar.
     */
    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        // Values outside the range are clamped before the listener hears them: setProgress(150)
        // stores and reports 100. A call from code reaches the listener even when the value is
        // unchanged.
        this.progress = Math.max(0, Math.min(MAX, progress));
        if (listener != null) {
            listener.onProgressChanged(this, this.progress, fromUser);
        }
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setShowVerticalLine(boolean show) {
        this.showVerticalLine = show;
        invalidate();
    }

    protected float getTrackLeft() {
        // The ends of the track are set in by the thumb radius, so the thumb circle at 0 or 100
        // stays inside the padding.
        return getPaddingLeft() + thumbRadius;
    }

    protected float getTrackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    protected float getTrackY() {
        // The track centre sits 1.5 thumb radii above the bottom padding, which leaves room below
        // the thumb; the label is drawn above it.
        return getHeight() - getPaddingBottom() - thumbRadius * 1.5f;
    }

    protected float getTrackHeight() {
        return trackHeight;
    }

    /**
     * Draws the whole track; subclasses may paint it their own way.
     */
    protected void drawTrack(Canvas canvas, float left, float right, float y) {
        canvas.drawRect(left, y - trackHeight / 2, right, y + trackHeight / 2, trackPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getTrackLeft();
        float right = getTrackRight();
        float y = getTrackY();
        // Float arithmetic keeps the position smooth. With left 16, right 216 and progress 25,
        // thumbX is 16 + 200 * 25 / 100 = 66.
        float thumbX = left + (right - left) * progress / MAX;
        drawTrack(canvas, left, right, y);
        if (showVerticalLine) {
            // The filled part runs from the middle mark to the thumb.
            float middle = (left + right) / 2;
            // The middle mark is a vertical bar as wide as the track and two thumb radii tall.
            canvas.drawRect(middle - trackHeight / 2, y - thumbRadius, middle + trackHeight / 2, y + thumbRadius, trackPaint);
            // min and max let the fill work with the thumb on either side of the middle: at
            // progress 25 the fill runs from thumbX to the middle, and at 75 it runs from the
            // middle to thumbX.
            canvas.drawRect(Math.min(middle, thumbX), y - trackHeight / 2, Math.max(middle, thumbX), y + trackHeight / 2, progressPaint);
        } else {
            canvas.drawRect(left, y - trackHeight / 2, thumbX, y + trackHeight / 2, progressPaint);
        }
        canvas.drawCircle(thumbX, y, thumbRadius, progressPaint);
        // Once text is set, it replaces the number; setText(null) brings the number back.
        String label = text != null ? text : String.valueOf(progress);
        // The text baseline sits two thumb radii above the track centre, so the label floats over
        // the thumb.
        canvas.drawText(label, thumbX, y - thumbRadius * 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes nothing, so it neither moves nor calls the listener.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parent containers from taking over the drag once a touch has started on
                // the bar.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTracking(this);
                }
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel also apply the last x before onStopTracking, so the listener sees
                // the final value before the stop call.
                trackTouch(event.getX());
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTracking(this);
                }
                return true;
            default:
                // Other actions, such as extra pointers, fall through to the default View
                // handling.
                return super.onTouchEvent(event);
        }
    }

    private void trackTouch(float x) {
        float left = getTrackLeft();
        float right = getTrackRight();
        // When the view is no wider than its padding plus two thumb radii, the track has no
        // length; returning here avoids a division by zero or a negative span.
        if (right <= left) {
            return;
        }
        // With left 16 and right 216, x = 117 gives (101 / 200) * 100 = 50.5, which rounds to 51.
        // A finger beyond either end gives a value below 0 or above 100, which the next line
        // clamps.
        int value = Math.round((x - left) / (right - left) * MAX);
        value = Math.max(0, Math.min(MAX, value));
        // Only a real change reaches setProgress, so a finger that moves within one step does not
        // call the listener again.
        if (value != progress) {
            setProgress(value, true);
        }
    }
}
