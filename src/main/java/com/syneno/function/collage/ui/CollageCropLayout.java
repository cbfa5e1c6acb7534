/*
 * Centres a crop overlay view of a given size and fits a rectangle of a chosen aspect ratio inside
 * that size, passing the rectangle's width and height to the overlay. setCropView must come before
 * setSize, and setSize before setScaleFactor, because each step uses what the previous one stored.
 * A layout pass that leaves the bounds unchanged recomputes the rectangle from the stored ratio,
 * so a ratio must be set by then.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.syneno.function.collage.layout.AspectRatio;
import com.syneno.ui.view.FrameOverlayView;

/**
 * 负责裁剪的剪切.
 */
public class CollageCropLayout extends RelativeLayout {

    private int layoutWidth, layoutHeight;

    private AspectRatio ratio;

    private FrameOverlayView cropView;

    private RectF cropRect;

    // 初始化完成.
    private boolean initialized = false;

    public CollageCropLayout(Context context) {
        super(context, null);
    }

    public CollageCropLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CollageCropLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void setCropView(FrameOverlayView cropView) {
        this.cropView = cropView;
    }

    public AspectRatio getRatio() {
        return ratio;
    }

    public void setSize(int width, int height) {
        this.layoutHeight = height;
        this.layoutWidth = width;

        LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cropView.setLayoutParams(layoutParams);
    }

    public void setScaleFactor(AspectRatio ratio) {
        this.ratio = ratio;
        updateCropRect(this.ratio.getRatio());
    }

    private void updateCropRect(float ratio) {
        if (cropRect == null) {
            cropRect = new RectF();
        }

        // The ratio is width over height: if the full width fits, the rectangle spans it and is
        // centred vertically. For 1080×1920 and ratio 1, 1080 / 1 = 1080 ≤ 1920, so top = (1920 −
        // 1080) / 2 = 420 and bottom = 1500. A ratio of 0 leaves cropRect as it was.
        if (ratio != 0) {
            if (layoutWidth / ratio <= layoutHeight) {
                cropRect.left = 0;
                cropRect.right = layoutWidth;
                cropRect.top = (layoutHeight - layoutWidth / ratio) / 2;
                cropRect.bottom = cropRect.top + layoutWidth / ratio;
            } else {
                cropRect.top = 0;
                cropRect.bottom = layoutHeight;
                cropRect.left = (layoutWidth - layoutHeight * ratio) / 2;
                cropRect.right = cropRect.left + layoutHeight * ratio;
            }
        }
        cropView.setScaleRatio(ratio);
        cropView.setFrameBounds((int) cropRect.width(), (int) cropRect.height(), layoutWidth, layoutHeight);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            initCropRect();
        } else {
            updateCropRect(ratio.getRatio());
        }
    }

    /**
     * Only the first changed layout replaces cropRect with a fresh empty rectangle; later calls
     * return at once.
     */
    private void initCropRect() {
        if (initialized) {
            return;
        }

        // 初始化裁剪框Rect.
        cropRect = new RectF();

        if (initialized) {
            updateCropRect(ratio.getRatio());
        } else {
            initialized = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


}
