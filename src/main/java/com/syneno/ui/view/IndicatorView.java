/*
 * Draws a screen-wide strip with a sliding indicator, either a plain accent-coloured bar or a
 * supplied bitmap. offsetX is the indicator's left edge, and leftRect and rightRect cover the
 * strip on each side of it; moveToIndex and offsetBy move all three together and redraw. With a
 * background set, onDraw paints a flipped copy of it, then the indicator, then masks the sides;
 * without one only the indicator is drawn. The copy is recycled on detach and rebuilt from the
 * kept source on reattach.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.absbase.AppContext;
import com.android.absbase.utils.ScreenUtils;
import com.syneno.R;

/**
 * Used to show an indicator bar.
 */
public class IndicatorView extends View {

    /**
     * Starts false, so the constructor always sizes the plain bar; setIndicatorBitmap switches it
     * on.
     */
    private boolean useBitmapIndicator = false;
    private Paint paint;
    private Bitmap background;
    private Bitmap backgroundSource;
    private Bitmap indicatorBitmap;
    private int height;
    private int indicatorWidth;
    private float offsetX;
    private RectF leftRect;
    private RectF rightRect;
    private Rect bgSrcRect;
    private Rect backgroundDstRect;
    private int accentColor;
    private PorterDuffXfermode xfermode;
    /**
     * Cell pitch for positioning: the indicator starts centred on a first cell of this width after
     * margin, and each index step moves it by this plus margin.
     */
    public final static float EMOJI_BAR_HEIGHT = AppContext.getContext().getResources().getDimension(R.dimen.image_eidt_emoji_bar_height);
    private final float margin;
    private int currentIndex;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.white_top_mask_color));
        accentColor = getResources().getColor(R.color.accent_color);
        if (useBitmapIndicator) {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        } else {
            height = ScreenUtils.dpToPx(3.0F);
            indicatorWidth = ScreenUtils.dpToPx(20.0F);
        }
        margin = getResources().getDimension(R.dimen.default_margin);
        backgroundDstRect = new Rect(0, 0, ScreenUtils.getScreenWidth(), height);
        currentIndex = 0;
        // Centres the indicator in the first cell, e.g. with a 48px cell, a 20px bar and an 8px
        // margin, offsetX is 24 - 10 + 8 = 22.
        offsetX = EMOJI_BAR_HEIGHT / 2 - indicatorWidth / 2 + margin;
        leftRect = new RectF(0, 0, offsetX, height);
        rightRect = new RectF(offsetX + indicatorWidth, 0, ScreenUtils.getScreenWidth(), height);

        // Draw in software so the xfermode is applied.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setIndicatorBitmap(Bitmap bitmap) {
        useBitmapIndicator = true;
        indicatorBitmap = bitmap;
        // The indicator keeps its centre; the background and mask rects take the bitmap's size.
        float shift = indicatorWidth / 2 - indicatorBitmap.getWidth() / 2;
        height = indicatorBitmap.getHeight();
        indicatorWidth = indicatorBitmap.getWidth();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        backgroundDstRect.set(0, 0, ScreenUtils.getScreenWidth(), height);
        // Runs after height and indicatorWidth change so the side rects are rebuilt with the
        // bitmap's size.
        offsetBy(shift);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is always screen-wide and as tall as the current bar or bitmap, whatever the
        // parent asks.
        setMeasuredDimension(ScreenUtils.getScreenWidth(), height);
    }

    public void moveToIndex(int index) {
        if (index == currentIndex)
            return;
        // Steps by whole cells from the current index, so any shift applied through offsetBy is
        // kept. Going from index 1 to 3 with a 48px cell and an 8px margin adds 112.
        offsetX += (EMOJI_BAR_HEIGHT + margin) * (index - currentIndex);
        leftRect.set(0, 0, offsetX, height);
        rightRect.set(offsetX + indicatorWidth, 0, ScreenUtils.getScreenWidth(), height);
        currentIndex = index;
        invalidate();
    }

    public void offsetBy(float offsetX) {
        this.offsetX += offsetX;
        leftRect.set(0, 0, this.offsetX, height);
        rightRect.set(this.offsetX + indicatorWidth, 0, ScreenUtils.getScreenWidth(), height);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background != null) {
            canvas.drawBitmap(background, bgSrcRect, backgroundDstRect, paint);
            if (useBitmapIndicator && indicatorBitmap != null) {
                // DST_IN keeps the background already drawn under the bitmap only where the bitmap
                // is opaque, so the bitmap acts as an indicator-shaped mask.
                paint.setXfermode(xfermode);
                canvas.drawBitmap(indicatorBitmap, offsetX, 0, paint);
                paint.setXfermode(null);
            } else {
                int previousColor = paint.getColor();
                paint.setColor(accentColor);
                canvas.drawRect(offsetX, 0, offsetX + indicatorWidth, height, paint);
                paint.setColor(previousColor);
            }
            canvas.drawRect(leftRect, paint);
            canvas.drawRect(rightRect, paint);
        } else {
            // Alpha 204 of 255 stays on the shared paint after this draw.
            paint.setAlpha(204);
            if (useBitmapIndicator && indicatorBitmap != null) {
                canvas.drawBitmap(indicatorBitmap, offsetX, 0, paint);
            } else {
                int previousColor = paint.getColor();
                paint.setColor(accentColor);
                canvas.drawRect(offsetX, 0, offsetX + indicatorWidth, height, paint);
                paint.setColor(previousColor);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The copy recycled on detach is made again from the caller's bitmap.
        if (background != null && background.isRecycled()) {
            background = null;
            setBg(backgroundSource);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the flipped copy is recycled; backgroundSource is left intact so onAttachedToWindow
        // can rebuild from it.
        if (background != null && !background.isRecycled())
            background.recycle();
    }

    public void setBg(Bitmap bg) {
        if (bg == null || bg.isRecycled())
            return;
        backgroundSource = bg;
        Matrix matrix = new Matrix();
        // Scale (1, -1) flips the image vertically, so the copy's top rows are the source's bottom
        // rows.
        matrix.setScale(1f, -1f);
        background = Bitmap.createBitmap(bg, 0, 0, bg.getWidth(), bg.getHeight(), matrix, false);
        // Set once from the first copy's width and the height at that time; later bitmaps reuse
        // it.
        if (bgSrcRect == null)
            bgSrcRect = new Rect(0, 0, background.getWidth(), height);
        invalidate();
    }

}
