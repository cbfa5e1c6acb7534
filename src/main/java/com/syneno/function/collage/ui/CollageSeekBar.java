/*
 * Lets a numbered seek bar paint its track as a left-to-right colour gradient in place of the
 * inherited track. Setting the colours asks for a redraw. Each drawTrack then builds a gradient
 * across the track's current ends, and falls back to the parent's drawing while no colours are
 * set.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.syneno.ui.view.CustomNumSeekBar;

/**
 * The editor bars' seek bar; its track can be painted as a colour gradient from left to right.
 */
public class CollageSeekBar extends CustomNumSeekBar {
    /**
     * Reused across draws; only its shader is replaced each time.
     */
    private final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] gradientColors;

    public CollageSeekBar(Context context) {
        super(context);
    }

    public CollageSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * At least two colours, spread evenly along the track.
     */
    public void setBackgroundGradientColor(int[] colors) {
        this.gradientColors = colors;
        invalidate();
    }

    @Override
    protected void drawTrack(Canvas canvas, float left, float right, float y) {
        if (gradientColors == null) {
            super.drawTrack(canvas, left, right, y);
            return;
        }
        // Null positions spread the colours evenly, and the gradient is rebuilt each draw so it
        // follows the current left and right. CLAMP holds the end colours beyond them.
        gradientPaint.setShader(new LinearGradient(left, y, right, y, gradientColors, null, Shader.TileMode.CLAMP));
        // Used as a half-height: a value of 4 draws an 8-pixel band centred on y.
        float half = getTrackHeight();
        canvas.drawRect(left, y - half, right, y + half, gradientPaint);
    }
}
