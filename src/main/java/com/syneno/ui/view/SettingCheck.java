/*
 * Draws a two-state switch image, showing the "on" drawable when checked and the "off" drawable
 * otherwise, centered inside the padding. Measurement asks for the on drawable's intrinsic size
 * plus padding and settles it through measureSize against the parent's constraints. Both drawables
 * get their bounds during onMeasure. setCheck redraws only when the state changes, and the view
 * starts checked.
 */
package com.syneno.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.syneno.R;

public class SettingCheck extends View {

    private Drawable onDrawable;
    private Drawable offDrawable;

    private Context context;
    private boolean checked = true;
    private int contentWidth;
    private int contentHeight;

    public SettingCheck(Context context) {
        super(context);
        init(context, null);
    }

    public SettingCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingCheck(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SettingCheck(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // Both images are loaded once at construction; sizing and centering rely on their
        // intrinsic dimensions.
        onDrawable = this.context.getResources().getDrawable(R.drawable.icon_switch_on);
        offDrawable = this.context.getResources().getDrawable(R.drawable.icon_switch_off);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int intrinsicWidth = onDrawable.getIntrinsicWidth();
        int intrinsicHeight = onDrawable.getIntrinsicHeight();

        // Example: a 48x24 drawable with 8px padding on every side asks for 64x40.
        int desiredWidth = getPaddingLeft() + getPaddingRight() + intrinsicWidth;
        int desiredHeight = getPaddingBottom() + getPaddingTop() + intrinsicHeight;

        int measuredWidth = measureSize(desiredWidth, widthMeasureSpec);
        int measuredHeight = measureSize(desiredHeight, heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);

        // The content size excludes padding, and layoutDrawable centers each image in it, so
        // bounds are relative to the content origin.
        contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        contentHeight = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();

        layoutDrawable(onDrawable);
        layoutDrawable(offDrawable);
    }

    private void layoutDrawable(Drawable drawable) {
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int intrinsicWidth = drawable.getIntrinsicWidth();
        // Example: an exact width of 100 with 8px padding gives content 84 and startX (84-48)/2 =
        // 18; content narrower than the image gives a negative start, so the image overhangs
        // equally on both sides.
        int startX = (contentWidth - intrinsicWidth) / 2;
        int startY = (contentHeight - intrinsicHeight) / 2;
        drawable.setBounds(startX, startY, startX + intrinsicWidth, startY + intrinsicHeight);
    }

    /**
     * Example for a desired size of 64: UNSPECIFIED gives 64, AT_MOST 50 gives 50, AT_MOST 80
     * gives 64, and EXACTLY 80 gives 80.
     */
    public static int measureSize(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = defaultSize;
                break;
            // at most: never larger than the desired size
            case MeasureSpec.AT_MOST:
                if (specSize < defaultSize)
                    result = specSize;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The translate moves the origin to the padded content area, matching the bounds set in
        // layoutDrawable.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (checked) {
            onDrawable.draw(canvas);
        } else {
            offDrawable.draw(canvas);
        }
        canvas.restore();
    }

    public void setCheck(boolean check) {
        // Setting the same state again skips invalidate, so no redraw is queued.
        if (checked != check) {
            checked = check;
            invalidate();
        }
    }

    public boolean isChecked() {
        return checked;
    }
}
