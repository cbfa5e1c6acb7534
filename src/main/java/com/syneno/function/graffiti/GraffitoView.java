/*
 * Lets the user paint, erase or stamp a custom brush bitmap over a source bitmap, keeping the
 * strokes in a separate transparent layer (paintedBitmap) with the same pixel size as the source.
 * Touch points are mapped through the inverse of drawMatrix, which is baseMatrix (fit the source
 * into the view) followed by userMatrix (pinch and pan), so strokes are stored in layer
 * coordinates and widths are divided by the base scale. While a finger moves, onDraw writes the
 * current stroke into the layer through strokeCanvas. endStroke commits the stroke and pushes a
 * Step, and undo clears the layer and replays the remaining Steps. strokeCanvas exists only after
 * createPaintCanvas has run, from setSourceBitmap or from a rebuild after layout.
 */
package com.syneno.function.graffiti;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.android.absbase.AppContext;
import com.android.absbase.utils.ScreenUtils;
import com.syneno.R;
import com.syneno.function.collage.CollageTouchHandler;
import com.syneno.function.util.MatrixAnimation;
import com.syneno.utils.ViewUtils;

import java.util.Stack;

public class GraffitoView extends View implements CollageTouchHandler.CollageListener {
    /**
     * Widths are in view pixels at the fitted zoom; before painting into the layer they are
     * divided by getSupportScale.
     */
    public static final float DEFAULT_BRUSH_WIDTH = 10f;
    public static final float DEFAULT_ERASER_WIDTH = 10f;
    /**
     * Style ids passed to setBrushType and compared against brushType; STYLE_ERASER routes strokes
     * through the clearing eraserPaint and STYLE_CUSTOM through bitmap stamps instead of a stroked
     * Path.
     */
    public static final int STYLE_AERO = 3;

    public static final int STYLE_BLUR = 4;

    public static final int STYLE_BRUSH = 2;

    public static final int STYLE_ERASER = 268435457;

    public static final int STYLE_NORMAL = 1;

    /**
     * Message code that invalidateHandler turns into invalidate; invalidateDelayed keeps at most
     * one of these queued.
     */
    private static final int BITMAP_CHANGED = 0x00000100;

    /**
     * Blur radii for the BlurMaskFilter: the larger one for STYLE_AERO, the smaller one for
     * STYLE_BLUR.
     */
    private static final float EFFECT_BLUR_SIGMA = 6f;

    private static final float EFFECT_SOFTEN_SIGMA = 2f;
    public static final int STYLE_CUSTOM = 0;                            // 自定义画笔
    /**
     * Minimum move on either axis, in layer pixels after inverse mapping, before a normal stroke
     * gets another curve segment; smaller moves are skipped and lastX/lastY stay put, so small
     * moves add up until one crosses the threshold.
     */
    private static final float TOUCH_TOLERANCE = 4f;

    // 触摸状态
    private static final int TOUCH_STATE_IDLE = 0;
    /**
     * DRAWING is entered only by a single-finger down and DRAG only when exactly two pointers are
     * down; onScroll and onScale move the image only in DRAG.
     */
    private static final int TOUCH_STATE_DRAWING = 1;
    private static final int TOUCH_STATE_DRAG = 2;

    private int brushType = STYLE_BRUSH;

    // 画涂鸦(结果)的bitmap
    private Canvas strokeCanvas;
    /**
     * Template paint for path strokes; each commit draws with tempPaint, a copy with the width
     * scaled to layer pixels, and that copy is what the Step keeps.
     */
    private Paint brushPaint;
    private Path path;   // 记录Path
    private Paint bitmapPaint;
    private Paint tempPaint;
    private OnDrawGraffitoListener drawListener;
    /**
     * Last accepted point in layer coordinates; continueStroke measures movement from it and the
     * listener receives it at stroke start and end.
     */
    private float lastX;
    private float lastY;
    private Paint eraserPaint;
    /**
     * Pixel format for the layer and for exported bitmaps; it only affects the layer if set before
     * createPaintCanvas runs.
     */
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Bounding box of every touch point since the last resetCanvas, in layer coordinates; null
     * until a stroke starts.
     */
    private RectF dirtyRect;  //素材涂鸦前后（之前）的区域
    // 原始bitmap
    private Bitmap sourceBitmap;
    // 画涂鸦(结果)的bitmap
    private Bitmap paintedBitmap;
    /**
     * Full source bounds (0,0,w,h), mapped through the matrices to measure scale and on-screen
     * position.
     */
    private Rect sourceRect = new Rect();
    /**
     * View bounds moved to the origin once layout has happened; it is the fit target for
     * baseMatrix and, mapped back into the layer, the clip for strokes.
     */
    private RectF targetRect;            // 矩形区域
    // 边框的区域 => paintedBitmap
    private RectF boundRect;
    /**
     * Becomes true once the current stroke has added a segment or stamps past its start point; a
     * tap leaves it false.
     */
    private boolean drawing = false;//是否在画画
    /**
     * When true, onDraw shows one preview circle of the brush size and then clears the flag.
     */
    private boolean drawSchematic = false; // 是否画框

    /**
     * True while nothing committed is in the layer; commits and Step replays set it false, while
     * clears and the start of undo set it true.
     */
    private boolean stepsEmpty = true; // 步骤栈空
    private OnSizeChangedListener sizeListener;
    private boolean dirty = false; // 是否脏污
    private float brushWidth = DEFAULT_BRUSH_WIDTH;
    private Paint brushBitmapPaint;
    private int brushColor = 0xFF000000;
    private float eraserWidth = DEFAULT_ERASER_WIDTH;
    private int canvasBackgroundColor = 0x00000000;
    private int colorType = 0;
    // 绘制列表
    private Stack<Step> steps = new Stack<>();
    /**
     * When true and a listener is set, every ACTION_DOWN is reported through onTouchDown before
     * touch handling.
     */
    private boolean popViewEnabled = true;
    private boolean scalable = false;
    /**
     * Bound to the main looper, so delayed redraws requested through invalidateDelayed run
     * invalidate on the UI thread.
     */
    private Handler invalidateHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BITMAP_CHANGED: {
                    invalidate();
                }
                break;
            }
        }
    };
    private Rect tempRect;
    /**
     * 最原始的矩阵：因为sourceBitmap存在比例过大的情况，我们需对其进行等比例缩放适应屏幕
     */
    private Matrix baseMatrix;
    /**
     * Matrix actually used to draw the source and the layer; it holds a copy of baseMatrix
     * followed by userMatrix and is refreshed by setDrawMatrix after any zoom, pan or animation
     * frame.
     */
    private Matrix drawMatrix;
    /**
     * Shared scratch matrix. getCombinedMatrix returns this very object, and the stroke code
     * overwrites it with the inverted drawMatrix, so its content holds only until the next such
     * call.
     */
    private Matrix inverseMatrix;
    /**
     * Post-concatenated after baseMatrix. Identity means the fitted view, which onTapUp animates
     * back to when the image is zoomed below fit.
     */
    private Matrix userMatrix;//用户操作的矩阵
    private Bitmap brushBitmap;
    /**
     * Region covered by the source placement and by strokes, grown by half the brush width.
     * createPaintCanvas seeds it to the target size, and each Step keeps the object current at its
     * commit as a snapshot.
     */
    private Rect contentRect = new Rect();

    private float contentPadding = 0f;
    private boolean animating = false;                   // 是否正在做动画
    private MatrixAnimation matrixAnimation = null;      // 矩阵动画
    private Transformation transformation = null;        //变形
    private int touchState = 0;                        // 触摸状态
    /**
     * Source bounds under baseMatrix alone, that is where the image sits with no user zoom;
     * onTapUp measures zoom and gaps against it.
     */
    private RectF mappedBounds;
    /**
     * Set after the first layout, so that replaceSourceBitmap can rebuild the layer at once
     * instead of waiting.
     */
    private boolean hasTargetRect = false;
    private Paint circleStrokePaint;
    private Paint circleFillPaint;

    /**
     * Constructor for code use: the paints are set up but no XML attributes are read, so padding
     * and background colour keep their field defaults.
     */
    public GraffitoView(Context context) {
        super(context);
        initPaints();
    }

    public GraffitoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        readAttributes(context, attrs);
    }

    public GraffitoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
        readAttributes(context, attrs);
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    /**
     * 设置绘画的bitmap的质量
     *
     * @param bitmapConfig 采样位图采用的是ARGB_4444，ARGB_8888质量更好
     */
    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    public OnDrawGraffitoListener getOnDrawGraffitoListener() {
        return drawListener;
    }

    /**
     * 设置绘制监听器
     */
    public void setOnDrawGraffitoListener(OnDrawGraffitoListener listener) {
        drawListener = listener;
    }

    /**
     * 获取大小监听器
     */
    public OnSizeChangedListener getOnSizeChangedListener() {
        return sizeListener;
    }

    /**
     * 设置大小监听器
     */
    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeListener = listener;
    }

    /**
     * 获取内容左边距Padding
     */
    public float getContentLeft() {
        // Left and top are clamped at 0 after subtracting the padding; right and bottom are not
        // clamped, so content can extend past the view.
        return Math.max(contentRect.left - this.contentPadding, 0);
    }

    public float getContentTop() {
        return Math.max(contentRect.top - this.contentPadding, 0);
    }

    /**
     * 获取内容右边距Padding
     */
    public float getContentRight() {
        return contentRect.right + contentPadding;
    }

    public float getContentBottom() {
        return contentRect.bottom + contentPadding;
    }

    /**
     * 获取内容宽度
     */
    public int getContentWidth() {
        // Truncates the float span. Example: contentRect 0..1080 with padding 8 clamps left to 0
        // and puts right at 1088, giving 1088.
        return (int) (getContentRight() - getContentLeft());
    }

    public int getContentHeight() {
        return (int) (getContentBottom() - getContentTop());
    }


    public float getContentPadding() {
        return this.contentPadding;
    }

    /**
     * 设置内容Padding
     */
    public void setContentPadding(float contentPadding) {
        this.contentPadding = contentPadding;
    }

    /**
     * 获取内容矩形区域
     **/
    public Rect getContentRect() {
        // Builds a new Rect from the padded edges on every call, so changes to it never reach
        // contentRect.
        Rect rect = new Rect();

        rect.bottom = (int) getContentBottom();
        rect.left = (int) getContentLeft();
        rect.right = (int) getContentRight();
        rect.top = (int) getContentTop();

        return rect;
    }


    /**
     * 判断步骤栈是否已空
     */
    public boolean hasNoSteps() {
        // Reports the stepsEmpty flag, not the stack size; right after addBreakStep it is true
        // although earlier steps are still on the stack.
        return stepsEmpty;
    }

    /**
     * Null break markers count as entries. Once recycleBitmaps has dropped the stack, this returns
     * 0.
     */
    public int getStepCount() {
        if (steps == null)
            return 0;

        return steps.size();
    }

    /**
     * 获取涂鸦的Bitmap（需要注意的是这里返回的是Bitmap的地址）
     */
    public Bitmap getBitmap() {
        // Returns the live layer itself, which later strokes keep drawing into.
        return paintedBitmap;
    }

    /**
     * 获取合并后的bitmap
     */
    public Bitmap getContentBitmap() {

        getContentWidth();
        getContentHeight();

        // The output has the source's size. The source is drawn at the origin, or the background
        // colour when the source is recycled, then the layer is drawn shifted up and left by the
        // padded content origin. Any exception or out-of-memory yields null.
        try {
            //按原图高宽比例保存
            Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), bitmapConfig);

            Canvas canvas = new Canvas(bitmap);

            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                canvas.drawBitmap(sourceBitmap, 0, 0, bitmapPaint);
            } else {
                canvas.drawColor(canvasBackgroundColor);
            }
            if (paintedBitmap != null && !paintedBitmap.isRecycled()) {
                canvas.drawBitmap(paintedBitmap, 0 - getContentLeft(), 0 - getContentTop(), bitmapPaint);
            }

            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取合并后的bitmap（绘画者只绘画的部分）
     */
    public Bitmap getPaintedContentOnly() {
        // Same sizing and offset as getContentBitmap but without the source, so only the strokes
        // appear on a transparent background; null on any failure.
        try {
            Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), bitmapConfig);
            Canvas canvas = new Canvas(bitmap);
            if (paintedBitmap != null && !paintedBitmap.isRecycled()) {
                canvas.drawColor(Color.TRANSPARENT);
                canvas.drawBitmap(paintedBitmap, 0 - getContentLeft(), 0 - getContentTop(), bitmapPaint);
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
    }

    /**
     * 快速绘制画笔涂鸦部分
     *
     * @param canvas      目标画布
     * @param scaleFactor 缩放比例
     * @return 是否有涂鸦可绘制
     */
    public boolean drawPaintedContent(Canvas canvas, float scaleFactor) {
        // The canvas is scaled by scaleFactor and, when a bound is set, shifted by the gap between
        // contentRect and boundRect. save/restore leaves the caller's transform untouched
        // afterwards.
        if (paintedBitmap != null && !paintedBitmap.isRecycled()) {
            canvas.save();
            canvas.scale(scaleFactor, scaleFactor);
            if (boundRect != null)
                canvas.translate(contentRect.left - boundRect.left, contentRect.top - boundRect.top);
            canvas.drawBitmap(paintedBitmap, 0, 0, bitmapPaint);
            canvas.restore();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Crops the layer to dirtyRect grown on every side by brushWidth divided by the base scale.
     * Example: a box 100..200, brush 10 and scale 0.5 give 80..220, a 140-pixel crop. A box with
     * zero width or height, as after a single tap, returns null. outRectF receives the grown box
     * before the bitmap is allocated.
     */
    public Bitmap getDirtyBitmap(RectF outRectF) {
        RectF dirtyArea = new RectF(dirtyRect);
        if (dirtyArea.width() == 0 || dirtyArea.height() == 0)
            return null;
        // 画笔宽度/画笔base缩放比例
        float brushHalf = -(brushWidth / getSupportScale());
        dirtyArea.inset(brushHalf, brushHalf);
        if (outRectF != null) {
            outRectF.set(dirtyArea);
        }
        try {
            Bitmap dirtyBitmap = Bitmap.createBitmap((int) dirtyArea.width(), (int) dirtyArea.height(), Bitmap.Config.ARGB_8888);
            Canvas dirtyCanvas = new Canvas(dirtyBitmap);
            if (paintedBitmap != null && !paintedBitmap.isRecycled()) {
                dirtyCanvas.save();
                dirtyCanvas.translate(0, 0);
                // Drawing the layer at minus the crop origin puts the crop's top-left corner at
                // (0,0) of the new bitmap.
                dirtyCanvas.drawBitmap(paintedBitmap, -dirtyArea.left, -dirtyArea.top, bitmapPaint);
                dirtyCanvas.restore();
                return dirtyBitmap;
            } else {
                return null;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 设置涂鸦的Bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        // With a canvas, the given bitmap is painted over the layer at the origin and stays with
        // the caller. Without one, it becomes the layer and the previous layer is recycled. Either
        // way the layer counts as non-empty.
        if (bitmap == null || bitmap.isRecycled())
            return;
        if (strokeCanvas != null) {
            strokeCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            invalidate();
        } else {
            if (paintedBitmap != null) {
                paintedBitmap.recycle();
            }
            paintedBitmap = bitmap;
        }
        stepsEmpty = false;
    }

    public Bitmap getExtraBitmap() {
        return sourceBitmap;
    }

    /**
     * Swaps in a new source without recycling the old one. The layer and history are rebuilt only
     * once layout has given a target rect; before that, the bitmap is only stored.
     */
    public void replaceSourceBitmap(Bitmap bitmap, boolean dirty) {
        if (steps == null)
            return;
        if (bitmap == null || bitmap.isRecycled())
            return;
        sourceBitmap = bitmap;
        stepsEmpty = true;
        if (dirty)
            this.dirty = true;
        if (hasTargetRect)
            rebuildFromSource();
    }

    /**
     * Recycles the previous source, resets all four matrices to identity, allocates a layer sized
     * to the new source and refits it. If history exists, contentRect comes from the newest step
     * (or is reset when a break marker is on top) and every step is replayed onto the cleared
     * layer.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        if (steps == null)
            return;
        if (bitmap == null || bitmap.isRecycled())
            return;

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        sourceBitmap = bitmap;
        baseMatrix = new Matrix();
        drawMatrix = new Matrix();
        userMatrix = new Matrix();
        inverseMatrix = new Matrix();
        createPaintCanvas();
        if (strokeCanvas != null) {
            // Clearing in SRC mode wipes what createPaintCanvas just copied across, so only the
            // replayed steps remain in the new layer.
            strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            fitBitmapToView(sourceBitmap);
            if (!steps.isEmpty()) {
                if (steps.peek() != null) {
                    contentRect = steps.peek().getRect();
                    stepsEmpty = false;
                } else {
                    contentRect = new Rect();
                    resetContentRect(getWidth(), getHeight());
                }
                redrawSteps();
            }
        }
    }

    private void rebuildFromSource() {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        createPaintCanvas();
        if (strokeCanvas != null) {
            // The same clear as in setSourceBitmap is followed by dropping every step, so a
            // rebuild leaves an empty layer and an empty history.
            strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            fitBitmapToView(sourceBitmap);
            releaseSteps();
            invalidate();
        }
    }

    /**
     * Works out where the image would sit centred in the view: unscaled if it fits, otherwise
     * scaled to touch one pair of edges. Example: a 1080x1920 view and a 2160x1920 bitmap give
     * ratios 0.5625 and 1.125, so the height scales to 960, t = 480 and l = 0. contentRect is then
     * widened to include that origin plus the unscaled bitmap size.
     */
    private void fitBitmapToView(Bitmap bitmap) {
        int l, t;
        int b_w = bitmap.getWidth();
        int b_h = bitmap.getHeight();
        if (b_w <= getWidth() && b_h <= getHeight()) {
            l = (getWidth() - b_w) / 2;
            t = (getHeight() - b_h) / 2;
        } else {
            float ratio_bmp = b_w / ((float) b_h);
            float ratio_view = ((float) getWidth()) / getHeight();
            if (ratio_bmp < ratio_view) {
                int scaledWidth = (int) (getHeight() * ratio_bmp);
                l = (getWidth() - scaledWidth) / 2;
                t = 0;
            } else {
                int scaledHeight = (int) (getWidth() / ratio_bmp);
                t = (getHeight() - scaledHeight) / 2;
                l = 0;
            }
        }

        sourceRect = new Rect(0, 0, b_w, b_h);
        contentRect.left = Math.min(l, contentRect.left);
        contentRect.right = Math.max(l + b_w, contentRect.right);
        contentRect.top = Math.min(t, contentRect.top);
        contentRect.bottom = Math.max(t + b_h, contentRect.bottom);
        bitmapWidth = b_w;
        bitmapHeight = b_h;
        // baseMatrix fits the source into targetRect centred with its aspect ratio kept;
        // mappedBounds records the resulting on-screen rect, and drawMatrix is rebuilt with the
        // current userMatrix.
        RectF sourceRectF = new RectF(sourceRect);
        baseMatrix.reset();
        baseMatrix.setRectToRect(sourceRectF, targetRect, Matrix.ScaleToFit.CENTER);
        mappedBounds.set(sourceRectF);
        baseMatrix.mapRect(mappedBounds);
        setDrawMatrix(getCombinedMatrix());
    }

    public Paint getPaint() {
        return brushPaint;
    }

    /**
     * Switches to bitmap stamping. brushPaint is left as it is because custom strokes draw with
     * brushBitmapPaint.
     */
    public void setCustomResource(int res) {
        brushType = STYLE_CUSTOM;
        brushBitmap = BitmapFactory.decodeResource(getResources(), res);
    }

    public void setCustomResource(Bitmap bitmap) {
        brushType = STYLE_CUSTOM;
        brushBitmap = bitmap;
    }

    /**
     * 获取画笔类型
     */
    public int getBrushType() {
        return brushType;
    }

    /**
     * 设置画笔样式
     */
    public void setBrushType(int brushStyle) {
        // Reapplies the stored colour and width before setting the style's cap and mask filter, so
        // leaving the eraser restores the brush's own colour and width. Ids outside the listed
        // cases, including STYLE_CUSTOM, keep the previous cap and filter.
        if (brushPaint == null) {
            initBrushPaint();
        }
        brushPaint.setColor(brushColor);
        brushPaint.setStrokeWidth(brushWidth);
        brushType = brushStyle;
        switch (brushStyle) {
            case STYLE_NORMAL: {
                brushPaint.setStrokeCap(Paint.Cap.SQUARE);
                brushPaint.setMaskFilter(null);
            }
            break;
            case STYLE_BRUSH: {
                brushPaint.setStrokeCap(Paint.Cap.ROUND);
                brushPaint.setMaskFilter(null);
            }
            break;
            case STYLE_AERO: {
                brushPaint.setStrokeCap(Paint.Cap.ROUND);
                brushPaint.setMaskFilter(new BlurMaskFilter(EFFECT_BLUR_SIGMA, BlurMaskFilter.Blur.NORMAL));
            }
            break;
            case STYLE_BLUR: {
                brushPaint.setStrokeCap(Paint.Cap.ROUND);
                brushPaint.setMaskFilter(new BlurMaskFilter(EFFECT_SOFTEN_SIGMA, BlurMaskFilter.Blur.NORMAL));
            }
            break;
            // The eraser takes the background colour and eraserWidth here; the clearing during
            // strokes is done with eraserPaint, whose CLEAR mode writes transparent pixels
            // whatever the colour.
            case STYLE_ERASER: {
                brushPaint.setStrokeCap(Paint.Cap.SQUARE);
                brushPaint.setMaskFilter(null);
                brushPaint.setColor(canvasBackgroundColor);
                brushPaint.setStrokeWidth(eraserWidth);
                eraserPaint.setStrokeWidth(eraserWidth);
            }
            break;
        }

    }

    /**
     * 获取画笔粗细
     */
    public float getBrushWidth() {
        // Reads the live paint width, which is the eraser width while the eraser is active, and 0
        // when no paint exists.
        if (brushPaint != null)
            return brushPaint.getStrokeWidth();
        return 0;
    }

    /**
     * 设置画笔粗细
     */
    public void setBrushWidth(float brushWidth) {
        // When a paint exists, initBrushPaint reapplies its defaults first, so a square cap chosen
        // in setBrushType becomes round again. The value goes to eraserWidth while erasing and
        // otherwise to brushWidth, which also sizes custom stamps and contentRect growth.
        if (brushPaint != null) {
            initBrushPaint();
            brushPaint.setStrokeWidth(brushWidth);
        }
        if (brushType == STYLE_ERASER) {
            eraserWidth = brushWidth;
            if (eraserPaint != null)
                eraserPaint.setStrokeWidth(brushWidth);
        } else
            this.brushWidth = brushWidth;
    }

    public void invalidateDelayed(long delayMillis) {
        // Only one redraw message can be pending at a time. A request made while one is queued is
        // dropped rather than rescheduled, so a 0 ms request behind a pending 300 ms one waits the
        // full 300 ms.
        if (!invalidateHandler.hasMessages(BITMAP_CHANGED)) {
            invalidateHandler.sendEmptyMessageDelayed(BITMAP_CHANGED, delayMillis);
        }
    }

    /**
     * Changes the width and, if asked, shows the preview circle on the next frame; onDraw hides it
     * again after 300 ms.
     */
    public void setBrushWidthAndSchematic(float brushWidth, boolean drawSchematic) {
        setBrushWidth(brushWidth);
        this.drawSchematic = drawSchematic;
        invalidateDelayed(0);
    }

    public void setEraserWidth(float eraserWidth) {
        // The stored eraserWidth changes only when eraserPaint exists. The brush paint follows
        // only while the eraser is the active type.
        if (eraserPaint != null) {
            this.eraserWidth = eraserWidth;
            eraserPaint.setStrokeWidth(eraserWidth);
        }
        if (brushPaint != null && brushType == STYLE_ERASER)
            brushPaint.setStrokeWidth(eraserWidth);
    }

    public void setEraserWidthAndSchematic(float eraserWidth, boolean drawSchematic) {
        setEraserWidth(eraserWidth);
        this.drawSchematic = drawSchematic;
        invalidateDelayed(0);
    }

    public void setDrawSchematic(boolean drawSchematic) {
        this.drawSchematic = drawSchematic;
        invalidateDelayed(0);
    }

    /**
     * 获取画笔颜色;
     *
     * @return 无画笔时返回黑色
     */
    public int getBrushColor() {
        if (brushPaint != null)
            return brushPaint.getColor();
        return Color.BLACK;
    }

    /**
     * 设置画笔颜色
     */
    public void setBrushColor(int color) {
        // Any shader is cleared so the plain colour takes effect. The colour is also kept in
        // brushColor so that setBrushType can reapply it later.
        if (brushPaint != null) {
            initBrushPaint();
            brushPaint.setColor(color);
        }
        brushColor = color;
        brushPaint.setShader(null);
        brushPaint.setColor(brushColor);
    }

    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    /**
     * 获取涂鸦区域背景色
     *
     * @return 0表示无背景
     */
    public int getCanvasBackgroundColor() {
        return canvasBackgroundColor;
    }

    /**
     * 设置画布的背景色
     */
    public void setCanvasBackgroundColor(int canvasBackgroundColor) {
        this.canvasBackgroundColor = canvasBackgroundColor;
    }

    /**
     * Runs first in every constructor and provides identity matrices, an empty path and point
     * store, and a touch handler bound to this view as its listener.
     */
    private void initPaints() {
        baseMatrix = new Matrix();
        drawMatrix = new Matrix();
        userMatrix = new Matrix();
        inverseMatrix = new Matrix();
        initBrushPaint();
        path = new Path();
        pointList = new PointStore();
        brushBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        tempRect = new Rect();
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        // The eraser starts as a copy of the brush paint with CLEAR transfer mode, so its strokes
        // make layer pixels fully transparent and show the source beneath.
        eraserPaint = new Paint(brushPaint);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setStrokeWidth(eraserWidth);
        gestureHelper = new CollageTouchHandler(getContext(), this);
        tempPaint = new Paint();
        targetRect = new RectF();
        mappedBounds = new RectF();

        // Paints for the brush-size preview: a white 2 dp ring over a translucent dark fill.
        circleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        circleStrokePaint.setColor(Color.WHITE);
        circleStrokePaint.setStrokeWidth(ScreenUtils.dp2px(AppContext.getContext(), 2.0f));

        circleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleFillPaint.setStyle(Paint.Style.FILL);
        circleFillPaint.setColor(Color.parseColor("#33000000"));
    }

    private void readAttributes(Context context, AttributeSet xmlAttributes) {
        // Reads styleable entries by position: index 1 as the content padding dimension (default
        // 0) and index 0 as the background colour (default transparent). The TypedArray is
        // recycled afterwards.
        TypedArray vgw = context.obtainStyledAttributes(xmlAttributes, R.styleable.GraffitoView);
        contentPadding = vgw.getDimension(1, 0f);
        canvasBackgroundColor = vgw.getColor(0, Color.TRANSPARENT);
        vgw.recycle();
    }

    private Paint initBrushPaint() {
        // An existing paint is reused, not replaced. Antialiasing is turned off even though the
        // constructor flag set it, and stroke style, round join and round cap are reapplied every
        // time.
        if (brushPaint == null)
            brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        brushPaint.setAntiAlias(false);
        brushPaint.setDither(true);
        // <Paint.Style> set the path to be drawn and stroked or filled or both
        brushPaint.setStyle(Paint.Style.STROKE);
        // <Paint.Join> set style of joining point of path
        brushPaint.setStrokeJoin(Paint.Join.ROUND);    // by default
        // <Paint.Cap> set style of capping point of path
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        return brushPaint;
    }

    /**
     * Each frame first advances any matrix animation, then draws the source and the layer with
     * drawMatrix inside boundRect. The stroke in progress is painted into the layer itself in
     * layer coordinates, clipped to the visible area, not onto the view canvas, so the layer drawn
     * afterwards already shows it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 动画
        if (matrixAnimation != null && !matrixAnimation.hasEnded()) {
            // While the interpolated matrix equals drawMatrix, only a redraw is requested.
            // Otherwise it becomes userMatrix, and setDrawMatrix both updates and invalidates,
            // which drives the next frame.
            matrixAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
            // 检测动画最后设置
            if (transformation.getMatrix().equals(getDrawMatrix())) {
                invalidate();
            } else {
                userMatrix.set(transformation.getMatrix());
                setDrawMatrix(getCombinedMatrix());
            }
        } else {
            // animating is cleared only here, after the animation has ended, and that is what lets
            // animateMatrix accept the next request.
            animating = false;
        }
        // 裁剪区域的图片
        if (boundRect != null) {
            canvas.clipRect(boundRect);
        }
        // 绘制预览图
        if (sourceBitmap != null && !sourceBitmap.isRecycled() && bitmapPaint != null) {
            canvas.drawBitmap(sourceBitmap, getDrawMatrix(), bitmapPaint);
        }
        // Intercept eraser
        if (brushType == STYLE_ERASER) {
            // The width is divided by the base scale so the eraser looks eraserWidth wide at the
            // fitted zoom. The clip is the view rect mapped back into layer coordinates, so
            // nothing off screen is touched.
            if (path != null && eraserPaint != null) {
                tempPaint.set(eraserPaint);
                tempPaint.setStrokeWidth(tempPaint.getStrokeWidth() / getSupportScale());
                inverseMatrix.set(getDrawMatrix());
                inverseMatrix.invert(inverseMatrix);
                strokeCanvas.save();
                strokeCanvas.clipRect(mapTargetRect(inverseMatrix));
                strokeCanvas.drawPath(path, tempPaint);
                strokeCanvas.restore();
            }
        }
        //自定义笔刷
        else if (brushType == STYLE_CUSTOM) {
            // Every collected point is stamped again on each frame as a square of side
            // brushWidth*2/scale. Example: brushWidth 10 and scale 0.5 give radius 20 and 40-pixel
            // squares.
            if (brushBitmap != null && brushBitmapPaint != null && pointList != null) {
                inverseMatrix.set(getDrawMatrix());
                inverseMatrix.invert(inverseMatrix);
                strokeCanvas.save();
                float scale = getSupportScale();
                int radius = (int) (brushWidth * 2 / scale / 2);
                for (int i = 0; i < pointList.size(); i++) {
                    tempRect.left = (int) (pointList.getPoint(i).x - radius);
                    tempRect.top = (int) (pointList.getPoint(i).y - radius);
                    tempRect.right = tempRect.left + radius * 2;
                    tempRect.bottom = tempRect.top + radius * 2;
                    strokeCanvas.drawBitmap(brushBitmap, null, tempRect, brushBitmapPaint);
                }
                strokeCanvas.restore();
            }
        }
        //is other brush style
        else if (path != null && brushPaint != null && strokeCanvas != null) {
            tempPaint.set(brushPaint);
            tempPaint.setStrokeWidth(tempPaint.getStrokeWidth() / getSupportScale());
            inverseMatrix.set(getDrawMatrix());
            inverseMatrix.invert(inverseMatrix);
            strokeCanvas.save();
            strokeCanvas.clipRect(mapTargetRect(inverseMatrix));
            strokeCanvas.drawPath(path, tempPaint);
            strokeCanvas.restore();
        }

        // The layer is drawn last over the source with the same matrix, so strokes stay aligned
        // with the image at any zoom.
        if (paintedBitmap != null && !paintedBitmap.isRecycled() && bitmapPaint != null)
            canvas.drawBitmap(paintedBitmap, getDrawMatrix(), bitmapPaint);

        RectF boundRect = this.boundRect;
        // The preview circle sits at the centre of boundRect, in view pixels, with the brush or
        // eraser width as its radius. It is drawn once, the flag is cleared, and a delayed redraw
        // then removes it.
        if (drawSchematic && boundRect != null) {
            float radius = brushWidth;
            if (brushType == STYLE_ERASER)
                radius = eraserWidth;
            canvas.drawCircle(boundRect.centerX(), boundRect.centerY(), radius, circleFillPaint);
            canvas.drawCircle(boundRect.centerX(), boundRect.centerY(), radius, circleStrokePaint);
            drawSchematic = false;
            invalidateDelayed(300);
        }
    }

    /**
     * The caller's RectF is kept by reference; it clips all drawing in onDraw and positions the
     * preview circle. postInvalidate allows calls from threads other than the UI thread.
     */
    public void setBoundRect(RectF boundRect) {
        this.boundRect = boundRect;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only a real change of bounds refits the image. Because setTargetRect rebuilds from the
     * source, such a change clears the layer and the stroke history.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            setTargetRect(ViewUtils.getViewRect(this));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener is told of the new size after the superclass has handled it.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null)
            sizeListener.onSizeChanged2(this, w, h);
    }

    /**
     * 设置是否允许手指缩放、旋转，平移
     */
    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    //UI 容器相关的控件
    private CollageTouchHandler gestureHelper;

    private PointStore pointList;

    /**
     * Drives a small state machine: one finger down starts a stroke, moves extend it, and lifting
     * commits it. A second finger switches to DRAG for pinch and pan, and the gesture handler sees
     * events only while scalable is true. Every event is consumed while the view is enabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 不处理不触屏事件
        if (!isEnabled())
            return false;

        if (popViewEnabled && drawListener != null && event.getAction() == MotionEvent.ACTION_DOWN)
            drawListener.onTouchDown();
        float x = event.getX();
        float y = event.getY();
        int count = event.getPointerCount();

        // 拦截多点缩放操作
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // drawing is reset so that the new stroke counts as a tap until a move passes the
            // threshold.
            case MotionEvent.ACTION_DOWN:
                drawing = false;
                if (count == 1) {
                    touchState = TOUCH_STATE_DRAWING;
                    startStroke(x, y);
                    invalidate();
                } else {
                    touchState = TOUCH_STATE_DRAG;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == TOUCH_STATE_DRAWING) {
                    continueStroke(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == TOUCH_STATE_DRAWING) {
                    endStroke();
                    invalidate();
                }
                drawing = false;
                // dirty is set on every lift, including after a two-finger gesture where no stroke
                // was committed.
                dirty = true;
                break;
            // A custom stroke begun before the second finger is committed and at once undone. Undo
            // replays history onto a cleared layer, so the stamps onDraw had already painted
            // disappear. Other brushes commit the stroke only if it had moved; a touch that never
            // moved is not committed.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (touchState == TOUCH_STATE_DRAWING) {
                    if (brushType == STYLE_CUSTOM) {
                        if (pointList != null && pointList.size() != 0) {
                            endStroke();
                            undo();
                            invalidate();
                            if (drawListener != null) {
                                drawListener.onStrokeEnd(this, lastX, lastY);
                            }
                        }
                    } else {
                        if (drawing) {
                            endStroke();
                            invalidate();
                        }
                    }
                }
                // Exactly two pointers enter DRAG. A third pointer drops to IDLE, which stops both
                // drawing and pan/zoom until fingers lift.
                if (count == 2) {
                    touchState = TOUCH_STATE_DRAG;
                } else {
                    touchState = TOUCH_STATE_IDLE;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the state goes to IDLE, not DRAWING, so the
                // remaining finger neither draws nor pans.
                if (count == 2) {
                    touchState = TOUCH_STATE_IDLE;
                }
                break;
        }

        if (scalable) {
            gestureHelper.handleTouch(event);
        }
        //体验优化，所有的返回值都设置为了true
        return true;
    }

    /**
     * Maps the screen point into layer coordinates with the inverse of drawMatrix. The first point
     * seeds dirtyRect and, unless erasing, contentRect, and it starts either the point list or a
     * fresh path.
     */
    private void startStroke(float x, float y) {
        drawSchematic = false;
        if (brushType == STYLE_CUSTOM
                && pointList == null) {
            return;
        } else if (path == null) {
            return;
        }

        float[] fixPoint = new float[2];
        fixPoint[0] = x;
        fixPoint[1] = y;
        inverseMatrix.set(getDrawMatrix());
        inverseMatrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(fixPoint);
        x = lastX = fixPoint[0]; // <lastX> the current x of the path
        y = lastY = fixPoint[1]; // <lastY> the current y of the path
        // <dirtyRect>
        updateDirtyRect(x, y);
        // path
        if (brushType == STYLE_CUSTOM) {
            pointList.add(new PointF(x, y));
        } else {
            path.reset();
            path.moveTo(x, y);
        }
        if (brushType != STYLE_ERASER)
            expandContentRect(x, y);
        if (drawListener != null) {
            drawListener.onStrokeStart(this, lastX, lastY);
        }
    }

    /**
     * Maps each move into layer coordinates like startStroke, then extends the path or adds stamp
     * points measured from lastX/lastY.
     */
    private void continueStroke(float x, float y) {
        if (brushType == STYLE_CUSTOM
                && pointList == null) {
            return;
        } else if (path == null) {
            return;
        }

        float[] fixPoint = new float[]{x, y};
        inverseMatrix.set(getDrawMatrix());
        inverseMatrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(fixPoint);
        x = fixPoint[0];
        y = fixPoint[1];
        float mappedX = x;
        float mappedY = y;
        updateDirtyRect(x, y);
        float dx = Math.abs(x - lastX); // lastX is cached from startStroke(x,y)
        float dy = Math.abs(y - lastY);
        if (brushType == STYLE_CUSTOM) {
            // halfWidth is the stamp side length, brushWidth*2 divided by the base scale, so the
            // added stamps sit edge to edge along the motion.
            float halfWidth = brushWidth * 2 / getSupportScale();
            if (dx >= halfWidth || dy >= halfWidth) {
                int count = 0;
                // rate is dy/dx. For a purely vertical move dx is 0, rate is infinite, and the x
                // offsets of step/rate come out 0, keeping x fixed. Example: from (0,0) to (50,20)
                // with spacing 20, dx dominates, count is 2 and rate 0.4, adding (20,8) and
                // (40,16).
                float rate = (dy / dx);
                boolean isX = true;
                if (dx > dy) {
                    count = (int) (dx / halfWidth);
                } else {
                    count = (int) (dy / halfWidth);
                    isX = false;
                }
                // 沿移动方向按画笔间距补点
                if (x <= lastX && y <= lastY) {
                    for (int i = 0; i < count; i++) {
                        if (isX) {
                            x = lastX - ((i + 1) * halfWidth);
                            y = lastY - ((rate * halfWidth) * (i + 1));
                        } else {
                            y = lastY - ((i + 1) * halfWidth);
                            x = lastX - (((i + 1) * halfWidth) / rate);
                        }
                        pointList.add(new PointF(x, y));
                    }
                } else if (x <= lastX && y >= lastY) {
                    for (int i = 0; i < count; i++) {
                        if (isX) {
                            x = lastX - ((i + 1) * halfWidth);
                            y = lastY + ((rate * halfWidth) * (i + 1));
                        } else {
                            y = lastY + ((i + 1) * halfWidth);
                            x = lastX - (((i + 1) * halfWidth) / rate);
                        }
                        pointList.add(new PointF(x, y));
                    }
                } else if (x >= lastX && y <= lastY) {
                    for (int i = 0; i < count; i++) {
                        if (isX) {
                            x = lastX + ((i + 1) * halfWidth);
                            y = lastY - ((rate * halfWidth) * (i + 1));
                        } else {
                            y = lastY - ((i + 1) * halfWidth);
                            x = lastX + (((i + 1) * halfWidth) / rate);
                        }
                        pointList.add(new PointF(x, y));
                    }
                } else if (x >= lastX && y >= lastY) {
                    for (int i = 0; i < count; i++) {
                        if (isX) {
                            x = lastX + ((i + 1) * halfWidth);
                            y = lastY + ((rate * halfWidth) * (i + 1));
                        } else {
                            y = lastY + ((i + 1) * halfWidth);
                            x = lastX + (((i + 1) * halfWidth) / rate);
                        }
                        pointList.add(new PointF(x, y));
                    }
                }
                // After any of the four sign branches, the last generated point becomes
                // lastX/lastY, so the part of the move shorter than one spacing (10 pixels in the
                // example) carries into the next move.
                lastX = x;
                lastY = y;
                drawing = true;
            }
        } else {
            // The last accepted point is used as the curve control and the midpoint as the end,
            // which smooths the path but leaves it half a segment behind the finger; the final
            // lineTo in endStroke closes that gap.
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                lastX = x;
                lastY = y;
                drawing = true;
            }
        }
        // contentRect grows around the mapped finger point, not around the interpolated stamp
        // points.
        if (brushType != STYLE_ERASER)
            expandContentRect(mappedX, mappedY);
    }

    /**
     * update dirtyRect every at once to help to clip painted content
     */
    private void updateDirtyRect(float x, float y) {
        // Grows the box to include the point. On first use the box is a zero-size rect at that
        // point, which is why a lone tap yields no dirty bitmap.
        if (dirtyRect == null) {
            dirtyRect = new RectF();
            dirtyRect.left = x - 0;
            dirtyRect.top = y - 0;
            dirtyRect.right = x + 0;
            dirtyRect.bottom = y + 0;
        } else {
            if (x > dirtyRect.right) {
                dirtyRect.right = x + 0;
            } else if (x < dirtyRect.left) {
                dirtyRect.left = x - 0;
            }
            if (y > dirtyRect.bottom) {
                dirtyRect.bottom = y + 0;
            } else if (y < dirtyRect.top) {
                dirtyRect.top = y - 0;
            }
        }
    }

    /**
     * Finishes the stroke in the layer and records it as a Step. The clip is the visible view area
     * mapped into layer coordinates at this moment, and the same rect is stored with the step so a
     * replay clips the same way.
     */
    private void endStroke() {
        if (brushType == STYLE_CUSTOM
                && pointList == null) {
            return;
        } else if (path == null) {
            return;
        }
        // The tiny lineTo gives a zero-length tap a drawable segment so it leaves a dot, and it
        // joins a moved path up to its last point.
        if (brushType != STYLE_CUSTOM) {
            if (!drawing)
                path.lineTo(lastX + 0.01f, lastY + 0.01f);
            else
                path.lineTo(lastX + 0.001f, lastY + 0.001f);
        }
        if (strokeCanvas == null) {
            return;
        }
        //<m> original matrix 反向变换
        Matrix m = new Matrix(getDrawMatrix());
        m.invert(m);
        RectF targetRect = mapTargetRect(m);
        // An eraser stroke leaves stepsEmpty unchanged, so it is recorded only when earlier
        // content has already marked the layer non-empty.
        if (brushType == STYLE_ERASER && eraserPaint != null) {
            tempPaint.set(eraserPaint);
            tempPaint.setStrokeWidth(tempPaint.getStrokeWidth() / getSupportScale());

            strokeCanvas.save();
            strokeCanvas.clipRect(targetRect);
            strokeCanvas.drawPath(path, tempPaint);
            strokeCanvas.restore();
        } else if (brushType == STYLE_CUSTOM) {
            if (pointList.size() != 0) {
                strokeCanvas.save();
                for (int i = 0; i < pointList.size(); i++) {
                    int radius = (int) (brushWidth * 2 / getSupportScale() / 2);
                    int left = (int) (pointList.getPoint(i).x - radius);
                    int top = (int) (pointList.getPoint(i).y - radius);
                    Rect rect = new Rect(left, top, left + radius * 2, top + radius * 2);
                    strokeCanvas.drawBitmap(brushBitmap, null, rect, brushBitmapPaint);
                }
                strokeCanvas.restore();

                stepsEmpty = false;
            }
        } else if (brushPaint != null) {
            tempPaint.set(brushPaint);
            tempPaint.setStrokeWidth(tempPaint.getStrokeWidth() / getSupportScale());
            strokeCanvas.save();
            strokeCanvas.clipRect(targetRect);
            strokeCanvas.drawPath(path, tempPaint);
            strokeCanvas.restore();
            stepsEmpty = false;
        }

        // A break marker on top of the stack is replaced by this stroke instead of staying beneath
        // it.
        if (!stepsEmpty) {
            // 添加新的绘制Item
            if (!steps.empty() && steps.peek() == null) {
                steps.pop();
            }

            if (brushType == STYLE_CUSTOM) {
                steps.push(new BitmapStroke(targetRect, pointList, brushBitmapPaint, contentRect, brushWidth, brushBitmap));
            } else {
                steps.push(new PathStroke(targetRect, path, new Paint(tempPaint), contentRect));
            }
        }
        // The step keeps the old path or point list, so fresh ones are created for the next
        // stroke. contentRect is copied because the step holds the old object as its snapshot;
        // brushPaint is swapped for a copy too.
        if (brushType == STYLE_CUSTOM)
            pointList = new PointStore();
        else
            path = new Path();
        brushPaint = new Paint(brushPaint);
        contentRect = new Rect(contentRect);
        if (drawListener != null)
            drawListener.onStrokeEnd(this, lastX, lastY);
    }

    // 重新计算内容大小
    private void expandContentRect(float x, float y) {
        // Widens the rect by half of brushWidth around the point, truncating to int. Example: x
        // 100.7 with width 10 moves left to at most 95 and right to at least 105.
        contentRect.left = (int) Math.min(x - brushWidth / 2, contentRect.left);
        contentRect.right = (int) Math.max(x + brushWidth / 2, contentRect.right);
        contentRect.top = (int) Math.min(y - brushWidth / 2, contentRect.top);
        contentRect.bottom = (int) Math.max(y + brushWidth / 2, contentRect.bottom);
    }

    private void resetContentRect(int w, int h) {
        contentRect.left = 0;
        contentRect.right = w;
        contentRect.top = 0;
        contentRect.bottom = h;
    }

    /**
     * 插入空的绘制Step
     */
    public void addBreakStep() {
        // Clears the layer and pushes a null marker that draws nothing. The next committed stroke
        // pops it again, so the marker lasts only while no stroke follows.
        resetCanvas();
        steps.push(null);
        dirty = true;
    }

    /**
     * 清空绘制的steps
     */
    public void clearSteps(int secondStep) {
        // Clears the layer and the content bounds, then releases and drops every step; the hook
        // runs only when secondStep is 1.
        resetCanvas();
        if (secondStep == 1) {
            onStepsCleared();
        }
        releaseSteps();
        dirty = true;
        stepsEmpty = true;
    }

    /**
     * contentRect is reset to the view size rather than the target size, and dirtyRect is dropped
     * so the next stroke starts a new box.
     */
    private void resetCanvas() {
        // 清空涂鸦
        if (strokeCanvas != null) {
            strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            invalidate();
        }
        resetContentRect(getWidth(), getHeight());
        stepsEmpty = true;
        dirtyRect = null;
    }

    /**
     * Clears the layer, removes the newest entry, restores contentRect from the entry now on top
     * (or resets it when none or a marker remains), and replays the whole remaining history. A
     * stack dropped by recycleBitmaps makes this return at once.
     */
    public void undo() {
        if (steps == null || steps.isEmpty())
            return;
        stepsEmpty = true;
        // 清空涂鸦
        if (strokeCanvas != null) {
            strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            invalidate();
        }

        // With no source bitmap, an EmptyStep on top is discarded first, so one undo also removes
        // the entry beneath it.
        if (sourceBitmap == null && steps.peek() instanceof EmptyStep) {
            steps.pop();
        }
        if (!steps.isEmpty()) {
            Step step = steps.pop();
            if (step != null) {
                step.release();
            }
            // 重新绘制step
            if (!steps.isEmpty() && steps.peek() != null) {
                contentRect = steps.peek().getRect();
                stepsEmpty = false;
            } else {
                contentRect = new Rect();
                resetContentRect(getWidth(), getHeight());
            }
            redrawSteps();
        }
    }

    /**
     * Replays entries oldest to newest onto strokeCanvas. Null markers are skipped, so strokes
     * from before a break are drawn again as well.
     */
    private void redrawSteps() {
        if (strokeCanvas == null) {
            return;
        }
        if (steps == null)
            return;
        // 依次绘制保存在steps中的步骤
        for (Step step : steps) {
            if (step != null)
                step.draw();
        }
        invalidate();
    }

    /**
     * Releases each real step, then empties the stack; markers need no release.
     */
    private void releaseSteps() {
        for (Step step : steps) {
            if (step != null)
                step.release();
        }
        steps.clear();
    }

    private void onStepsCleared() {
    }

    /**
     * 释放涂鸦的Bitmap
     */
    public void recycleBitmaps() {
        // Recycles both bitmaps and drops the history. Because the stack becomes null, the source
        // setters and undo return early afterwards and getStepCount reports 0.
        if (paintedBitmap != null && !paintedBitmap.isRecycled()) {
            paintedBitmap.recycle();
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        if (steps != null) {
            releaseSteps();
        }
        steps = null;
    }

    /**
     * 设置是可能出现绘画弹框
     */
    public void setHasPopView(boolean hasPopView) {
        this.popViewEnabled = hasPopView;
    }

    // <CollageTouchHandler.CollageListener>
    @Override
    public boolean onDown(float x, float y) {
        return true;
    }

    @Override
    public boolean onScroll(float x, float y, float distanceX, float distanceY, float offsetX, float offsetY) {
        // Pans only in DRAG. An axis on which the image fits inside the view is locked; on a
        // larger axis the move is trimmed so no gap opens at an edge. Example: an image 3000 tall
        // in a 2000 view with top at -100 has a move of +300 cut to +100.
        if (touchState == TOUCH_STATE_DRAG) {
            float simpleX = -distanceX;
            float simpleY = -distanceY;
            // currentMatrix is the shared scratch matrix; rectF is taken from it before any later
            // getCombinedMatrix call can overwrite it.
            Matrix currentMatrix = getCombinedMatrix();
            RectF rectF = mapSourceRect(currentMatrix);
            if (rectF.width() <= getWidth())
                simpleX = 0;
            if (rectF.height() <= getHeight())
                simpleY = 0;

            if (rectF.height() > getHeight()) {
                if (rectF.top + simpleY > 0)
                    simpleY = -rectF.top;
                else if (rectF.bottom + simpleY < getHeight())
                    simpleY = getHeight() - rectF.bottom;
            }

            if (rectF.width() > getWidth()) {
                if (rectF.left + simpleX > 0) {
                    simpleX = -rectF.left;
                } else if (rectF.right + simpleX < getWidth())
                    simpleX = getWidth() - rectF.right;
            }

            if (simpleX != 0 || simpleY != 0) {
                userMatrix.postTranslate(simpleX, simpleY);
                setDrawMatrix(getCombinedMatrix());
            }
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(float x, float y) {

    }

    @Override
    public boolean onScale(float centerX, float centerY, float scale) {
        // Rejects NaN or infinite factors. If the zoomed image would be smaller than the view on
        // either axis, it scales about the view centre, otherwise about the pinch centre. The
        // predicted rect then goes to centerContent to centre the image or close edge gaps.
        if (touchState == TOUCH_STATE_DRAG) {
            // 异常情况过滤
            if (Float.isNaN(scale) || Float.isInfinite(scale))
                return false;
            Matrix currentMatrix = getCombinedMatrix();

            RectF rectF = mapSourceRect(currentMatrix);
            if (rectF.width() * scale < getWidth()
                    || rectF.height() * scale < getHeight()) {

                //针对非 【铺满】的涂鸦（矩阵图片），执行手势缩放操作
                currentMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
                RectF pr = this.mapSourceRect(currentMatrix);

                userMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
                centerContent(pr, null);
            } else {
                currentMatrix.postScale(scale, scale, centerX, centerY);
                RectF pr = this.mapSourceRect(currentMatrix);

                userMatrix.postScale(scale, scale, centerX, centerY);
                centerContent(pr, null);
            }

            setDrawMatrix(getCombinedMatrix());
        }
        return true;
    }

    @Override
    public void onScaleEnd() {

    }

    @Override
    public void onSingleTap(float x, float y) {

    }

    @Override
    public boolean onDoubleTap(float x, float y) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        return true;
    }

    @Override
    public void onTapUp(float x, float y) {
        // Runs on tap-up from the gesture handler. When the image is smaller than its fitted size
        // on either axis, it animates userMatrix back to identity. Otherwise, if an edge has moved
        // inside the fitted bounds, it translates to close the gaps and animates from the previous
        // matrix.
        Matrix newMatrix;
        RectF pr = mapSourceRect(getCombinedMatrix());
        float mapHalfWidth = mappedBounds.width();
        float mapHalfHeight = mappedBounds.height();
        if (pr.width() < mapHalfWidth || pr.height() < mapHalfHeight || pr.left > mappedBounds.left || pr.right < mappedBounds.right || pr.top > mappedBounds.top || pr.bottom < mappedBounds.bottom) {
            if (pr.width() < mapHalfWidth || pr.height() < mapHalfHeight) {
                Matrix fromMatrix = new Matrix(userMatrix);
                // userMatrix changes at once and is also passed as the animation target; each
                // frame in onDraw then overwrites it with the interpolated matrix.
                userMatrix.reset();
                newMatrix = userMatrix;
                animateMatrix(fromMatrix, newMatrix);
            } else {
                Matrix fromMatrix = new Matrix(userMatrix);
                if (pr.left > 0)
                    userMatrix.postTranslate(-pr.left, 0);
                if (pr.top > 0)
                    userMatrix.postTranslate(0, -pr.top);
                if (pr.right < mapHalfWidth)
                    userMatrix.postTranslate(mapHalfWidth - pr.right, 0);
                if (pr.bottom < getHeight())
                    userMatrix.postTranslate(0, getHeight() - pr.bottom);
                animateMatrix(fromMatrix, userMatrix);
            }
        }
    }

    @Override
    public void onRotateEnd() {
    }

    @Override
    public boolean onRotate(float degrees) {
        return false;
    }

    @Override
    public boolean onMoveBegin(float x, float y) {
        return true;
    }

    @Override
    public boolean onRotateBegin() {
        return false;
    }

    /**
     * Stores the view rect moved to the origin, marks layout as done and rebuilds the layer from
     * the source, which clears the history.
     */
    private void setTargetRect(RectF rectF) {
        targetRect.set(rectF);
        // Set zero
        targetRect.offset(-rectF.left, -rectF.top);
        // Rebuild step bitmaps
        hasTargetRect = true;
        rebuildFromSource();
    }

    /**
     * baseMatrix followed by userMatrix, written into the inverseMatrix field and returned by
     * reference; callers copy it before the next call, as setDrawMatrix does with set.
     */
    private Matrix getCombinedMatrix() {
        inverseMatrix.reset();
        inverseMatrix.set(baseMatrix);
        inverseMatrix.postConcat(userMatrix);
        return inverseMatrix;
    }

    private Matrix getDrawMatrix() {
        return drawMatrix;
    }

    private void setDrawMatrix(Matrix matrix) {
        drawMatrix.set(matrix);
        invalidate();
    }

    /**
     * Horizontal scale of baseMatrix alone, measured by mapping the source bounds. Example: a
     * source 2000 pixels wide fitted into 1000 gives 0.5, so a 10-pixel brush becomes 20 layer
     * pixels and looks 10 wide at fit.
     */
    private float getSupportScale() {
        RectF rectF = new RectF(sourceRect);
        baseMatrix.mapRect(rectF);
        return rectF.width() * 1.0f / sourceRect.width();
    }

    /**
     * The same measure, but including the user zoom from userMatrix.
     */
    private float getAllScale() {
        RectF rectF = new RectF(sourceRect);
        getCombinedMatrix().mapRect(rectF);
        return rectF.width() * 1.0f / sourceRect.width();
    }

    private RectF mapSourceRect(Matrix matrix) {
        RectF rectf = new RectF(sourceRect);
        matrix.mapRect(rectf);
        return rectf;
    }

    /**
     * With an inverted draw matrix, this gives the visible view area in layer coordinates, which
     * the stroke code uses as its clip.
     */
    private RectF mapTargetRect(Matrix matrix) {
        RectF rectf = new RectF(targetRect);
        matrix.mapRect(rectf);
        return rectf;
    }

    /**
     * Computes a translation for rect. On an axis where it is smaller than the target it is
     * centred; on a larger axis any gap at an edge is closed. Example: target width 1000 and rect
     * 50..850 give x = 100 - 50 = 50, moving it to 100..900. The shift goes to userMatrix unless a
     * matrix is passed in.
     */
    private void centerContent(RectF rect, Matrix baseMatrix) {
        RectF tmpSize = new RectF(targetRect);

        float viewWidth = targetRect.width();
        float viewHeight = targetRect.height();
        float y = 0;
        float x = 0;

        float h = rect.height();
        if (h > viewHeight) {
            if (rect.top > 0)
                y = -rect.top;
            else if (rect.bottom < viewHeight)
                y = viewHeight - rect.bottom;
        } else {
            y = (tmpSize.height() - rect.height()) / 2 + tmpSize.top - rect.top;
        }

        float w = rect.width();
        if (w > viewWidth) {
            if (rect.left > 0)
                x = -rect.left;
            else if (rect.right < viewWidth)
                x = viewWidth - rect.right;
        } else {
            x = (tmpSize.width() - rect.width()) / 2 + tmpSize.left - rect.left;
        }

        if (baseMatrix == null)
            userMatrix.postTranslate(x, y);
        else
            baseMatrix.postTranslate(x, y);
    }

    // 设置动画
    public void animateMatrix(Matrix fromMatrix, Matrix newMatrix) {
        // Ignored while an animation is running. The animation object is created once with a 150
        // ms duration and reused with new endpoints; onDraw pulls its frames.
        if (!animating) {
            animating = true;
            if (transformation == null)
                transformation = new Transformation();
            if (matrixAnimation == null) {
                matrixAnimation = new MatrixAnimation(fromMatrix, newMatrix);
                matrixAnimation.setDuration(150);
            }
            matrixAnimation.setFromMatrix(fromMatrix);
            matrixAnimation.setToMatrix(newMatrix);
            matrixAnimation.start();
            invalidate();
        }
    }

    /**
     * Allocates a transparent layer the size of the source; on failure it returns and keeps the
     * previous canvas and layer. Existing layer content is copied at the origin before the old
     * bitmap is recycled, and contentRect is reset to the target size.
     */
    private void createPaintCanvas() {
        Bitmap paintBitmap;
        try {
            paintBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), bitmapConfig);
            strokeCanvas = new Canvas(paintBitmap);
            strokeCanvas.drawColor(Color.TRANSPARENT);
        } catch (OutOfMemoryError e) {
            return;
        } catch (Exception e) {
            return;
        }

        if (paintedBitmap != null && !paintedBitmap.isRecycled()) {
            strokeCanvas.drawBitmap(paintedBitmap, 0, 0, bitmapPaint);
            invalidate();
            paintedBitmap.recycle();
        }

        paintedBitmap = paintBitmap;
        resetContentRect((int) targetRect.width(), (int) targetRect.height());
    }

    /**
     * 画笔绘制监听器
     *
     */
    public interface OnDrawGraffitoListener {
        /**
         * onTouchDown fires on each first-finger down while popViewEnabled is true; onStrokeStart
         * and onStrokeEnd receive the stroke's first and last points in layer coordinates.
         */
        void onTouchDown();

        void onStrokeEnd(View v, float x, float y);

        void onStrokeStart(View v, float x, float y);
    }

    /**
     * 视图大小改变监听器
     */
    public interface OnSizeChangedListener {
        void onSizeChanged2(View v, int w, int h);
    }

    /**
     * Entries of the undo history; rect holds the contentRect snapshot that undo restores when
     * this step becomes the newest.
     */
    public abstract static class Step {
        private Rect rect = null;

        public Rect getRect() {
            return rect;
        }

        public void setRect(Rect rect) {
            this.rect = rect;
        }

        protected abstract void draw();

        protected abstract void release();
    }

    // 绘制段落
    public class PathStroke extends Step {
        /**
         * Inner class, so a replay draws onto the view's current strokeCanvas and marks the layer
         * non-empty. The paint already carries the width scaled at commit time, and bounds is the
         * clip captured then.
         */
        private Paint paint = null;
        private Path path = null;
        private RectF bounds;

        public PathStroke(RectF bounds, Path path, Paint paint, Rect rect) {
            super();
            this.bounds = bounds;
            this.paint = paint;
            this.path = path;
            setRect(rect);
        }

        @Override
        protected void draw() {
            if (path == null || paint == null)
                return;
            strokeCanvas.save();
            strokeCanvas.clipRect(bounds);
            strokeCanvas.drawPath(path, paint);
            strokeCanvas.restore();
            stepsEmpty = false;
        }

        @Override
        protected void release() {
            path = null;
            paint = null;
        }
    }

    /**
     * Replays stamps from the stored point list. Unlike PathStroke, its stamp size is worked out
     * from the base scale at replay time, and its paint is the view's shared brushBitmapPaint.
     */
    public class BitmapStroke extends Step {
        private Paint paint = null;
        private PointStore points = null;
        private float brushWidth = 0;
        private Rect rect2 = new Rect();

        private RectF bounds;

        private Bitmap bitmap;

        public BitmapStroke(RectF bounds, PointStore point, Paint paint, Rect rect, float brushWidth, Bitmap bitmap) {
            super();
            this.bounds = bounds;
            this.paint = paint;
            this.points = point;
            this.brushWidth = brushWidth;
            this.bitmap = bitmap;
            setRect(rect);
        }

        @Override
        protected void draw() {
            if (bitmap == null || points == null)
                return;
            strokeCanvas.save();
            float scale = getSupportScale();
            int radius = (int) (brushWidth * 2 / scale / 2);
            for (int i = 0; i < points.size(); i++) {
                rect2.left = (int) (points.getPoint(i).x - radius);
                rect2.top = (int) (points.getPoint(i).y - radius);
                rect2.right = rect2.left + radius * 2;
                rect2.bottom = rect2.top + radius * 2;
                strokeCanvas.drawBitmap(bitmap, null, rect2, paint);
            }
            strokeCanvas.restore();
            stepsEmpty = false;
        }

        /**
         * Clears the point list in place; the view stopped using that list when endStroke gave it
         * a new one.
         */
        @Override
        protected void release() {
            if (points != null)
                points.clear();
            paint = null;
        }
    }

    /**
     * Step that draws and releases nothing; undo handles one on top specially when there is no
     * source bitmap.
     */
    public class EmptyStep extends Step {

        @Override
        protected void draw() {
        }

        @Override
        protected void release() {
        }
    }
}
