/*
 * Draws a rectangular border stroke and one centred line of text. A progress value from 0 to 100
 * thickens the border and raises the band the text is centred in. Attributes are read in the
 * constructor, but paints, geometry and the text layout are built only on the first layout pass
 * that reports a change. Until then onDraw draws nothing and the setters only store their values,
 * which initLayout applies later. After that, each setter rebuilds just the pieces its value
 * affects and calls invalidate.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.syneno.R;
import com.syneno.utils.ViewUtils;

public class AnimationTextView extends View {

    private Paint fillPaint;
    private Paint borderPaint;
    private TextPaint textPaint;
    private StaticLayout layout;
    private String text;

    /**
     * Band the text is centred in. It starts as the bottom paddingBottom pixels of the view and
     * grows upward with progress.
     */
    private RectF contentRect;

    private RectF bounds;

    private boolean drawText = true;

    private int textColor;
    private int bgColor;

    private int textPadding;

    private float textX;
    private float textY;
    private float textWidth;

    private float borderWidth;
    private float strokeWidth;
    private int textSize;

    private int progress = 0;

    private int paddingBottom;

    private boolean initialized = false;
    /**
     * While false, its starting value, setProgress does nothing and progress stays 0.
     */
    private boolean progressEnabled = false;

    private RectF borderRect;

    public AnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paints and borderRect are null until initLayout runs, so drawing is skipped before the
        // first changed layout.
        if (!initialized) return;
        canvas.drawRect(borderRect, borderPaint);
        if (drawText && layout != null) {
            int sc = canvas.save();
            canvas.translate(textX, textY);
            layout.draw(canvas);
            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // initLayout builds only once, so later size changes keep the first bounds.
        if (changed) initLayout();
    }

    private void readAttributes(AttributeSet attrs) {
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        Resources r = getResources();
        if (attrs != null) {
            // The indices map as follows: 0 text color, 1 text size, 2 background color, 3 bottom
            // padding, 4 text padding, 5 border width. A missing size or border width falls back
            // to the dimension resources.
            TypedArray a = getResources().obtainAttributes(attrs, R.styleable.AnimationTextView);
            textColor = a.getColor(0, 0xFFFFFFFF);
            bgColor = a.getColor(2, 0x00000000);
            textSize = a.getDimensionPixelSize(1,
                r.getDimensionPixelSize(R.dimen.image_edit_seekbar_num_size));
            paddingBottom = a.getDimensionPixelSize(3, 0);
            textPadding = a.getDimensionPixelSize(4, 0);
            borderWidth = a.getDimensionPixelSize(5,
                r.getDimensionPixelSize(R.dimen.animation_textview_border_width));
            a.recycle();
        } else {
            textColor = 0xFFFFFFFF;
            bgColor = 0x00000000;
            textSize = r.getDimensionPixelSize(R.dimen.image_edit_seekbar_num_size);
            paddingBottom = 0;
            textPadding = 0;
            borderWidth = r.getDimensionPixelSize(R.dimen.animation_textview_border_width);
        }
        // The stroke starts at the plain border width, which matches progress 0.
        strokeWidth = borderWidth;
        text = "";
    }

    private void initLayout() {
        if (!initialized) {
            initialized = true;
            bounds = ViewUtils.getViewRect(this);
            contentRect = new RectF(0, bounds.height() - paddingBottom, bounds.width(), bounds.height());
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setFakeBoldText(true);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            textPaint.setShadowLayer(3f, 0f, 0f, Color.BLACK);
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(bgColor);
            if (progress != 0) {
                // Example: height 200, paddingBottom 40 and progress 50 give top = 200 -
                // (160/100*50 + 40) = 80. Progress 0 leaves the band at 160 to 200, and progress
                // 100 makes it span the whole height.
                contentRect.top = bounds.height() - (((bounds.height() - paddingBottom) / 100F) * (float) progress + paddingBottom);
                // Example: width 100, border 4 and progress 50 give a stroke of 96/100*50 + 4 =
                // 52. The stroke straddles borderRect's edges, so at 100 its inner halves from the
                // left and right sides meet across the full width.
                strokeWidth = ((bounds.width() - borderWidth) / 100F) * (float) progress + (float) borderWidth;
            }
            borderRect = new RectF();
            borderRect.set(0, 0, bounds.width(), bounds.height());
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(bgColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(strokeWidth);

            textWidth = StaticLayout.getDesiredWidth(text, textPaint);
            // The layout width is the measured text width plus one pixel, so the single line is
            // laid out without wrapping. TruncateAt.END uses textPadding minus the border width as
            // its ellipsize width.
            layout = new StaticLayout(text, 0, text.length(), textPaint, (int) (textWidth + 1),
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false, TextUtils.TruncateAt.END, textPadding - (int) borderWidth);
            int textHeight = layout.getHeight();

            textX = contentRect.left + (contentRect.width() - textWidth) / 2.0f;
            // Text wider than the band would get a negative x. Example: band 100, text 150 gives
            // -25, which is clamped to half the border width so the text starts inside the view.
            textX = Math.max(textX, borderWidth / 2.0f);
            textY = contentRect.top + (contentRect.height() - textHeight) / 2.0f;
            invalidate();
        }
    }

    public void setText(String text) {
        // Null and empty both become "", so the later length and measuring calls always get a
        // string.
        if (TextUtils.isEmpty(text)) this.text = "";
        else this.text = text;

        // Before initialization only the text is kept; initLayout measures and places it later.
        if (!initialized) return;
        textWidth = StaticLayout.getDesiredWidth(this.text, textPaint);
        layout = new StaticLayout(this.text, 0, this.text.length(), textPaint, (int) (textWidth + 1),
            Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false, TextUtils.TruncateAt.END, textPadding - (int) borderWidth);
        int textHeight = layout.getHeight();
        textX = contentRect.left + (contentRect.width() - textWidth) / 2.0f;
        textX = Math.max(textX, (float)borderWidth / 2.0f);
        textY = contentRect.top + (contentRect.height() - textHeight) / 2.0f;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        if (!initialized) return;
        textPaint.setColor(textColor);
        // Rebuilds the layout with the recoloured paint. The position is left as it is, since the
        // width is measured again with the same size.
        textWidth = StaticLayout.getDesiredWidth(text, textPaint);
        layout = new StaticLayout(text, 0, text.length(), textPaint, (int) (textWidth + 1),
            Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false, TextUtils.TruncateAt.END, textPadding - (int) borderWidth);
        invalidate();
    }

    public void setBgColor(int color) {
        this.bgColor = color;
        if (!initialized) return;
        this.fillPaint.setColor(this.bgColor);
        // The border and fill paints always share the background color.
        this.borderPaint.setColor(this.bgColor);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        if (!progressEnabled) return;
        this.progress = progress;
        // The value is stored first, so initLayout applies a non-zero progress on the first
        // layout.
        if (!initialized) return;
        // Uses the same formulas as initLayout. Only textY is recomputed, because progress moves
        // the band vertically and leaves its width unchanged.
        this.contentRect.top = bounds.height() - (((bounds.height() - paddingBottom) / 100F) * (float) this.progress + paddingBottom);
        this.strokeWidth = ((bounds.width() - borderWidth) / 100F) * (float) this.progress + borderWidth;
        this.borderPaint.setStrokeWidth(strokeWidth);
        int textHeight = layout.getHeight();
        textY = contentRect.top + (contentRect.height() - textHeight) / 2.0f;
        invalidate();
    }
}
