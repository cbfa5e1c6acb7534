package com.syneno.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.function.edit.RectSticker;
import com.syneno.function.sticker.emoji.EmojiManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * An emoji placed on the photo (type 1). In the sticker editor it can be erased and restored
 * with a brush, and its saturation and transparency adjusted. StickerSettingView drives it through
 * MediaContainerView under these names: setPaintAlpha takes the brush size seekbar's progress,
 * setPaintWidth the saturation, setScale the transparency; undo records an adjust step and clear
 * takes one back, clearHistory resets the adjustment; deselect takes back a brush stroke and redo
 * drops them all; hideOverlay applies the edit and refreshState cancels it.
 */
public class EditEmojiBean extends RectSticker {
    public static final float HANDLE_SIZE = AppContext.getContext().getResources()
            .getDimensionPixelSize(R.dimen.image_edit_operation_button_size);
    private static final float MAX_BRUSH_RADIUS = AppContext.getContext().getResources()
            .getDimension(R.dimen.sticker_brush_max_radius);

    /**
     * Hue turn, saturation, colour scale and transparency offset, as MediaContainerView builds its
     * colour filter from them.
     */
    public static class ColorAdjust {
        public float hue = 0f;
        public float saturation = 1f;
        public float scale = 1f;
        public float offset = 0f;
    }

    private static class Stroke {
        final Path path = new Path();
        final int mode;
        final int style;
        final float width;

        Stroke(int mode, int style, float width) {
            this.mode = mode;
            this.style = style;
            this.width = width;
        }
    }

    private final EmojiBean emojiBean;
    private final Bitmap source;
    private Bitmap bitmap;
    private boolean showSource;
    private final ColorAdjust colorAdjust = new ColorAdjust();
    private final LinkedList<float[]> adjustSteps = new LinkedList<>();
    // The adjustment as of the last step.
    private float[] recorded = {1f, 0f};
    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    // 1 restores the emoji, 0 erases it; style 0 is a hard brush, 1 a soft one.
    private int paintMode = 1;
    private int paintStyle = 0;
    private int paintWidth = 50;
    // What hideOverlay applied last, which refreshState returns to.
    private final List<Stroke> appliedStrokeList = new ArrayList<>();
    private float appliedSaturation = 1f;
    private float appliedOffset = 0f;
    private int[] appliedPaint = {1, 0, 50};

    /**
     * Centers the emoji in boundRect at the edit size its pack gives (borderWidth by
     * borderColor), or at its own size when the pack gives none.
     */
    public EditEmojiBean(RectF boundRect, EmojiBean emojiBean) {
        super(HANDLE_SIZE);
        this.emojiBean = emojiBean;
        source = EmojiManager.getInstance().getBitmap(emojiBean);
        float w = emojiBean.getBorderWidth() > 0 ? emojiBean.getBorderWidth() : source.getWidth();
        float h = emojiBean.getBorderColor() > 0 ? emojiBean.getBorderColor() : source.getHeight();
        setBounds(new RectF(boundRect.centerX() - w / 2, boundRect.centerY() - h / 2,
                boundRect.centerX() + w / 2, boundRect.centerY() + h / 2));
        render();
    }

    public EmojiBean getEmojiBean() {
        return emojiBean;
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * The emoji with every kept brush stroke applied, or the untouched emoji while the source is
     * shown.
     */
    @Override
    public Bitmap getBitmap() {
        return showSource ? source : bitmap;
    }

    @Override
    public Bitmap getPreviewBitmap(boolean crop, boolean draw) {
        return getBitmap();
    }

    @Override
    public Integer getOriginalBitmapHashCode() {
        return null;
    }

    @Override
    public void recycle() {
        // source belongs to EmojiManager's cache and stays alive.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public void setShowSource(boolean show) {
        showSource = show;
    }

    /**
     * While the source is shown its colours are shown unadjusted too.
     */
    public boolean isColorFiltered() {
        return showSource;
    }

    public ColorAdjust getColorAdjust() {
        return colorAdjust;
    }

    public float getSaturation() {
        return colorAdjust.saturation;
    }

    public float getAlpha() {
        return colorAdjust.offset;
    }

    public void setPaintWidth(float saturation) {
        colorAdjust.saturation = saturation;
    }

    public void setScale(float transparency) {
        colorAdjust.offset = transparency;
    }

    /**
     * Pushes the adjustment as it was at the previous step, for clear to return to.
     */
    public void undo() {
        adjustSteps.add(recorded);
        recorded = new float[]{colorAdjust.saturation, colorAdjust.offset};
    }

    public void clear() {
        if (!adjustSteps.isEmpty()) {
            recorded = adjustSteps.removeLast();
            colorAdjust.saturation = recorded[0];
            colorAdjust.offset = recorded[1];
        }
    }

    public void clearHistory() {
        adjustSteps.clear();
        colorAdjust.saturation = 1f;
        colorAdjust.offset = 0f;
        recorded = new float[]{1f, 0f};
    }

    public void setPaintAlpha(int brushSize) {
        paintWidth = brushSize;
    }

    public int getPaintWidth() {
        return paintWidth;
    }

    public void setPaintMode(int mode) {
        paintMode = mode;
    }

    public void setPaintStyle(int style) {
        paintStyle = style;
    }

    public int getPaintStyle() {
        return paintStyle;
    }

    /**
     * Brush radius on screen: the size progress 0..100 as a share of the largest radius.
     */
    public float getCircleRadius() {
        return Math.max(1f, MAX_BRUSH_RADIUS * paintWidth / 100f);
    }

    /**
     * Starts a stroke at a point given relative to the rect's top-left on screen.
     */
    public void beginDrag(float x, float y) {
        float ratio = bitmap.getWidth() / bounds.width();
        float ratioY = bitmap.getHeight() / bounds.height();
        current = new Stroke(paintMode, paintStyle, 2 * getCircleRadius() * ratio);
        current.path.moveTo(x * ratio, y * ratioY);
        strokes.add(current);
    }

    /**
     * Extends the stroke from the first point to the second and redraws.
     */
    public void transformByPoints(float x1, float y1, float x2, float y2) {
        if (current == null) {
            beginDrag(x1, y1);
        }
        float ratio = bitmap.getWidth() / bounds.width();
        float ratioY = bitmap.getHeight() / bounds.height();
        current.path.lineTo(x2 * ratio, y2 * ratioY);
        render();
    }

    public void finishEdit() {
        current = null;
    }

    public void deselect() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            render();
        }
    }

    public void redo() {
        strokes.clear();
        render();
    }

    /**
     * Applies the edit: what the bean shows now is what refreshState returns to.
     */
    public void hideOverlay() {
        appliedStrokeList.clear();
        appliedStrokeList.addAll(strokes);
        appliedSaturation = colorAdjust.saturation;
        appliedOffset = colorAdjust.offset;
        appliedPaint = new int[]{paintMode, paintStyle, paintWidth};
        adjustSteps.clear();
        recorded = new float[]{appliedSaturation, appliedOffset};
        showSource = false;
    }

    /**
     * Cancels the edit: strokes and adjustments since the last hideOverlay are dropped.
     */
    public void refreshState() {
        strokes.clear();
        strokes.addAll(appliedStrokeList);
        colorAdjust.saturation = appliedSaturation;
        colorAdjust.offset = appliedOffset;
        adjustSteps.clear();
        recorded = new float[]{appliedSaturation, appliedOffset};
        showSource = false;
        restorePaintState();
        render();
    }

    public void restorePaintState() {
        paintMode = appliedPaint[0];
        paintStyle = appliedPaint[1];
        paintWidth = appliedPaint[2];
    }

    /**
     * Redraws the emoji from the source: erase strokes clear pixels, restore strokes paint the
     * source back through a shader.
     */
    private void render() {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(source, 0, 0, null);
        for (Stroke stroke : strokes) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(stroke.width);
            if (stroke.style == 1) {
                paint.setMaskFilter(new BlurMaskFilter(stroke.width / 4, BlurMaskFilter.Blur.NORMAL));
            }
            if (stroke.mode == 0) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            }
            canvas.drawPath(stroke.path, paint);
        }
    }
}
