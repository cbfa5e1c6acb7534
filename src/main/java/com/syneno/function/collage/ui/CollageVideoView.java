/*
 * Shows one video cell of a collage: a TextureVideoView fills the layout, and the cell's path and
 * region bound the content, a fallback still bitmap and a selection border. Placement is a chain
 * of matrices: scaleMatrix (the ScaleManager CENTER_CROP fit of the BitmapBean size into the
 * region bounds) for the video, or drawMatrix for the still bitmap, then baseMatrix, touchMatrix
 * and extraMatrix. The composed result becomes the video view's transform. Gesture callbacks
 * change touchMatrix through pans, capped pinch scaling and a snap-back on tap-up, then push the
 * recomposed matrix. MediaPlayer events from the video view are forwarded to the listener passed
 * to setPlayerListener.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.bean.BitmapBean;
import com.syneno.function.adjust.FilterAdjustItem;
import com.syneno.function.collage.layout.Polygon;
import com.syneno.function.collage.layout.state.CropState;
import com.syneno.ui.view.ScaleManager;
import com.syneno.ui.view.TextureVideoView;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class CollageVideoView extends RelativeLayout implements CollageItem,
    TextureVideoView.MediaPlayerCallback {
    /**
     * The constructor, applyLayout and restoreLayout keep the caller's Path object itself, while
     * setPath copies into the current one.
     */
    private Path path;
    /**
     * Built from the path, clipped to its integer bounds; computeBitmapMatrix sizes both fits to
     * region.getBounds().
     */
    private Region region;
    private TextureVideoView videoView;
    private Bitmap originalBitmap;
    private Paint borderPaint;
    private Paint bitmapPaint;

    /**
     * setRects sets these scale and offset values, and dispatchDraw uses them to shrink and shift
     * the border path so its stroke stays inside the cell.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float offsetX = 0f;
    private float offsetY = 0f;
    private RectF defaultRect;
    private RectF pathBounds;
    private Matrix scaleMatrix;
    private Matrix baseMatrix;
    private Matrix touchMatrix;
    private Matrix extraMatrix;
    /**
     * getComposedMatrix and getDrawMatrix both write into composeMatrix and return it, so each
     * call overwrites the matrix the other one returned.
     */
    private Matrix composeMatrix;
    private Matrix drawMatrix;
    private float translateX = 0f;
    private float translateY = 0f;
    private RectF bitmapRect;
    private RectF currentRect;
    /**
     * getMappedBitmapRect returns and overwrites this field on every call, so callers hold a
     * shared reference, not a copy.
     */
    private RectF mappedRect;
    private BitmapBean bitmapBean;
    private boolean isTouch = false;
    private boolean isInChange = false;
    /**
     * Set by onMoveBegin and cleared by onScaleEnd, onSingleTap or onTapUp; while it is set,
     * onScroll does not pan.
     */
    private boolean scaling = false;
    private Polygon collage;
    private CropState collageTransform;
    private TextureVideoView.MediaPlayerCallback playerListener;
    private int videoIndex;
    /**
     * Read once when the class loads; setRects and dispatchDraw halve it with integer division.
     */
    private static final int borderWidth = AppContext.get().getResources()
        .getDimensionPixelSize(R.dimen.image_collage_border_width);

    public CollageVideoView(Context context, RectF defaultRect, Path path,
                            RectF currentRect, RectF allRect, Polygon collage,
                            CropState transForm) {
        super(context);
        initViews();
        this.defaultRect = defaultRect;
        pathBounds = new RectF();
        region = new Region();
        this.path = path;
        this.path.computeBounds(pathBounds, false);
        // Region.setPath needs a clip region, and the path bounds are cast to int. Casting
        // truncates, so a right edge at 99.6 clips at 99.
        region.setPath(this.path, new Region((int) pathBounds.left,
            (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom));
        this.collage = collage;
        this.collageTransform = transForm;
        // Only this constructor creates pathBounds and region and sets the path; the other two
        // constructors leave them null, but applyLayout and setPath rely on them.
        setRects(currentRect, allRect);
    }

    public CollageVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CollageVideoView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initViews();
    }

    private void initViews() {
        videoView = new TextureVideoView(getContext());
        videoView.setAutoAdjustSize(false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        addView(videoView, params);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(getResources().getColor(R.color.accent_color));
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(getResources().getColor(R.color.collage_main_selected_color));

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setColor(Color.WHITE);

        scaleMatrix = new Matrix();
        baseMatrix = new Matrix();
        touchMatrix = new Matrix();
        extraMatrix = new Matrix();
        composeMatrix = new Matrix();
        drawMatrix = new Matrix();
        bitmapRect = new RectF();
        mappedRect = new RectF();
        currentRect = new RectF();
    }

    @Override
    public boolean onRotate(float angle) {
        return false;
    }

    @Override
    public boolean onRotateBegin() {
        return false;
    }

    @Override
    public void onRotateEnd() {
    }

    @Override
    public void setTemplateIndex(int index) {
    }

    public void onMappedRectChanged(RectF newCurrentRect) {

    }

    @Override
    public void setImages(List<FilterAdjustItem> filterList,
                          FilterAdjustItem item) {

    }

    @Override
    public void translateBy(float x1, float y1){
        // The drag passes through the cell's rotation and flips first, so under a horizontal flip
        // a drag of (10, 0) moves touchMatrix by (-10, 0).
        float rotateFix[] = adjustForRotation(x1, y1);
        touchMatrix.postTranslate(rotateFix[0], rotateFix[1]);
        onMappedRectChanged(getMappedBitmapRect(getComposedMatrix()));
        setDrawMatrix(getComposedMatrix());
    }

    @Override
    public float[] mapPoint(float x1, float y1) {
        // adjustForRotation(1, 1) yields only a sign for each axis, such as {-1, 1} under a
        // horizontal flip. touchMatrix moves by the raw amounts, and the caller receives the
        // amounts with those signs applied.
        float[] rotateFix = adjustForRotation(1f, 1f);
        touchMatrix.postTranslate(x1, y1);
        onMappedRectChanged(getMappedBitmapRect(getComposedMatrix()));
        setDrawMatrix(getComposedMatrix());
        return new float[]{rotateFix[0] * x1, rotateFix[1] * y1};
    }

    @Override
    public Region getRegion() {
        return region;
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public void applyLayout(RectF defaultRect, Path path, RectF currentRect,
                            RectF allRect, Polygon collage, CropState transform) {
        this.defaultRect = defaultRect;
        this.path = path;
        this.path.computeBounds(pathBounds, false);
        region.setPath(this.path, new Region((int) pathBounds.left,
            (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom));
        this.collage = collage;
        this.collageTransform = transform;
        // Without a BitmapBean there is no size to fit, so only the rects are updated.
        if (bitmapBean != null) {
            // Drops every matrix, the user's pan and zoom included, before refitting to the new
            // region.
            resetAllMatrices();
            computeBitmapMatrix();
            setRects(currentRect, allRect);
            setDrawMatrix(getComposedMatrix());
        } else {
            setRects(currentRect, allRect);
        }
    }

    @Override
    public void restoreLayout(RectF defaultRect, Path path, RectF currentRect,
                              RectF allRect, Polygon collage, CropState transform) {
        this.defaultRect = defaultRect;
        this.path = path;
        this.path.computeBounds(pathBounds, false);
        region.setPath(this.path, new Region((int) pathBounds.left,
            (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom));
        this.collage = collage;
        this.collageTransform = transform;
        if (bitmapBean != null) {
            // Unlike applyLayout, this keeps touchMatrix and baseMatrix, so a restored cell keeps
            // the user's pan and zoom; setRects still clears extraMatrix.
            resetMatrices();
            computeBitmapMatrix();
            setRects(currentRect, allRect);
            setDrawMatrix(getComposedMatrix());
        } else {
            setRects(currentRect, allRect);
        }
    }

    private void resetMatrices() {
        scaleMatrix.reset();
        composeMatrix.reset();
        drawMatrix.reset();
    }

    private void updateRectMatrix(RectF mappedBitmapRect, Matrix composeMatrix) {

    }

    @Override
    public void setIsInChange(boolean isInChange) {
        if (this.isInChange != isInChange) {
            this.isInChange = isInChange;
            flush();
        }
    }

    @Override
    public boolean hasImage() {
        return isInChange;
    }

    public boolean hasFilter() {
        return false;
    }

    @Override
    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    @Override
    public Integer getOriginalBitmapHashCode() {
        if (originalBitmap != null) {
            return originalBitmap.hashCode();
        }
        // Returns -1 when no bitmap is set.
        return -1;
    }

    @Override
    public void setOriginalBitmap(Bitmap bitmap) {

    }

    @Override
    public void setBitmaps(Bitmap originalBitmap, Bitmap filterBitmap,
                           boolean isDefaultFilter) {
        this.originalBitmap = originalBitmap;
    }

    @Override
    public void setBitmapBean(BitmapBean bean) {
        bitmapBean = bean;
        // A new bean discards all transforms and refits to its width and height.
        resetAllMatrices();
        computeBitmapMatrix();
        setDrawMatrix(getComposedMatrix());
    }

    @Override
    public Bitmap getBitmapAt(int count) {
        Bitmap outputBitmap = null;
        try {
            outputBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Bitmap bitmap = getBitmapById(0);
            Canvas canvas = new Canvas(outputBitmap);
            // count is the layer alpha (0 to 255), so the still bitmap is drawn with that opacity
            // into a view-sized ARGB_8888 bitmap, using the getDrawMatrix placement.
            int saveCount = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), count,
                Canvas.ALL_SAVE_FLAG);
            Matrix matrix = getDrawMatrix();
            updateRectMatrix(getMappedBitmapRect(matrix), matrix);
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
            canvas.restoreToCount(saveCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputBitmap;
    }

    public pl.droidsonroids.gif.GifDrawable getGitBitmap() {
        return null;
    }

    public void setVideoPath(String path) {
        videoView.setVideoFilePath(path);
    }

    @Override
    public void setEditable(boolean editable) {

    }

    @Override
    public void recycle() {

    }

    @Override
    public void clearImages() {
        videoView.restart();
    }

    @Override
    public void setFilter(GPUImageFilter filter) {

    }

    @Override
    public void setFilterValue(int value) {

    }

    @Override
    public void refresh() {
        // Refits to the region without touching touchMatrix, so the user's pan and zoom survive,
        // then resumes playback.
        computeBitmapMatrix();
        setDrawMatrix(getComposedMatrix());
        videoView.resume();
    }

    @Override
    public void reset() {
        videoView.stop();
    }

    @Override
    public void setRects(RectF currentRect, RectF allRect) {
        this.currentRect.set(currentRect);
        // translateX/Y is the offset from currentRect's origin to allRect's origin. With a 200 px
        // wide cell and a 4 px border, scaleX is 196 / 200 = 0.98 and offsetX is translateX + 2.
        translateX = allRect.left - this.currentRect.left;
        translateY = allRect.top - this.currentRect.top;
        scaleX = (this.currentRect.width() - borderWidth) / this.currentRect.width();
        scaleY = (this.currentRect.height() - borderWidth) / this.currentRect.height();
        offsetX = translateX + borderWidth / 2;
        offsetY = translateY + borderWidth / 2;

        // The getMappedBitmapRect call only refreshes the shared mappedRect. applyMatrix is called
        // without a flush, so the redraw is left to a later call.
        extraMatrix.reset();
        getMappedBitmapRect(getComposedMatrix());
        applyMatrix(getComposedMatrix(), false);
    }

    @Override
    public boolean onScroll(float x1, float y1, float distanceX, float distanceY,
                            float velocityX, float velocityY) {
        if (!scaling) {
            // The distances are negated before they are applied, so the content moves opposite to
            // distanceX and distanceY.
            touchMatrix.postTranslate(-distanceX, -distanceY);
            setDrawMatrix(getComposedMatrix());
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return true;
    }

    @Override
    public boolean onMoveBegin(float focusX, float focusY) {
        scaling = true;
        return true;
    }

    @Override
    public boolean onScale(float focusX, float focusY, float scale) {
        // A NaN or infinite factor would leave touchMatrix unusable for every later composition,
        // so it is rejected and false is returned.
        if (Float.isNaN(scale) || Float.isInfinite(scale)) {
            return false;
        }
        Matrix matrix = getComposedMatrix();
        RectF mappedRect = getMappedBitmapRect(matrix);
        // If the scaled content would be narrower or shorter than the view, the zoom pivots on the
        // view center instead of the gesture focus, so the shrunken content stays centered.
        if (mappedRect.width() * scale < getWidth() || mappedRect.height() * scale < getHeight()) {
            matrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            mappedRect = getMappedBitmapRect(matrix);
            touchMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            updateRectMatrix(mappedRect, null);
            float[] f = new float[9];
            touchMatrix.getValues(f);
            // f[0] is touchMatrix's x scale. Above 1.5 the matrix is replaced by a pure 1.5 scale
            // about the pivot, which also drops any earlier pan; for example, 1.4 times 1.2 gives
            // 1.68, which is reset to 1.5.
            if (f[0] > 1.5f) {
                touchMatrix.setScale(1.5f, 1.5f, getWidth() / 2, getHeight() / 2);
            }
        } else {
            matrix.postScale(scale, scale, focusX, focusY);
            mappedRect = getMappedBitmapRect(matrix);
            touchMatrix.postScale(scale, scale, focusX, focusY);
            updateRectMatrix(mappedRect, null);
            float[] f = new float[9];
            touchMatrix.getValues(f);
            if (f[0] > 1.5f) {
                touchMatrix.setScale(1.5f, 1.5f, focusX, focusY);
            }
        }
        setDrawMatrix(getComposedMatrix());
        return true;
    }

    @Override
    public void onScaleEnd() {
        scaling = false;
    }

    @Override
    public boolean onDown(float x1, float y1) {
        return false;
    }

    @Override
    public void onSingleTap(float x1, float y1) {
        scaling = false;
    }

    @Override
    public boolean onSingleTapConfirmed(float x1, float y1) {
        return false;
    }

    public void clearFilter() {

    }

    @Override
    public boolean onDoubleTap(float x1, float y1) {
        return false;
    }

    @Override
    public void onTapUp(float x1, float y1) {
        scaling = false;
        RectF mappedRect = getMappedBitmapRect(getDrawMatrix());
        // Nothing moves when the content is at least the view's size and leaves no gap at any
        // edge.
        if (mappedRect.width() < getWidth() || mappedRect.height() < getHeight() ||
            mappedRect.left > 0 || mappedRect.right < getWidth() ||
            mappedRect.top > 0 || mappedRect.bottom < getHeight()) {
            // On an axis where the content is smaller than the view, it is pushed back inside; on
            // an axis where it is at least as large, edge gaps are closed. All corrections use the
            // rect measured before any of them is applied.
            if (mappedRect.width() < getWidth() || mappedRect.height() < getHeight()) {
                if (mappedRect.width() < getWidth()) {
                    if (mappedRect.left < 0) {
                        touchMatrix.postTranslate(-mappedRect.left, 0);
                    }
                    if (mappedRect.right > getWidth()) {
                        touchMatrix.postTranslate(getWidth() - mappedRect.right, 0);
                    }
                } else {
                    if (mappedRect.left > 0) {
                        touchMatrix.postTranslate(-mappedRect.left, 0);
                    }
                    if (mappedRect.right < getWidth()) {
                        touchMatrix.postTranslate(getWidth() - mappedRect.right, 0);
                    }
                }
                if (mappedRect.height() > getHeight()) {
                    if (mappedRect.top > 0) {
                        touchMatrix.postTranslate(0, -mappedRect.top);
                    }
                    if (mappedRect.bottom < getHeight()) {
                        touchMatrix.postTranslate(0, getHeight() - mappedRect.bottom);
                    }
                } else {
                    if (mappedRect.top < 0) {
                        touchMatrix.postTranslate(0, -mappedRect.top);
                    }
                    if (mappedRect.bottom > getHeight()) {
                        touchMatrix.postTranslate(0, getHeight() - mappedRect.bottom);
                    }
                }
                setDrawMatrix(getComposedMatrix());
            } else {
                // The content is at least the view's size on both axes, so on each axis only one
                // edge can show a gap. For example, with view width 400 and content from 30 to
                // 500, the content moves by -30.
                if (mappedRect.left > 0) {
                    touchMatrix.postTranslate(-mappedRect.left, 0);
                }
                if (mappedRect.top > 0) {
                    touchMatrix.postTranslate(0, -mappedRect.top);
                }
                if (mappedRect.right < getWidth()) {
                    touchMatrix.postTranslate(getWidth() - mappedRect.right, 0);
                }
                if (mappedRect.bottom < getHeight()) {
                    touchMatrix.postTranslate(0, getHeight() - mappedRect.bottom);
                }
                setDrawMatrix(getComposedMatrix());
            }
        }
    }

    @Override
    public void onLongPress(float x1, float y1) {
        videoView.stop();
    }

    @Override
    public Polygon getCollage() {
        return collage;
    }

    @Override
    public RectF getDefaultRect() {
        return defaultRect;
    }

    @Override
    public void setPath(Path path) {
        // Path.set copies the contents, so later changes to the caller's path do not affect this
        // cell.
        this.path.set(path);
        this.path.computeBounds(pathBounds, false);
        region.setPath(this.path, new Region((int) pathBounds.left,
            (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom));
    }

    @Override
    public void release() {
        // Discards the user's pan and zoom and refits to the bitmap size.
        resetAllMatrices();
        computeBitmapMatrix();
        setDrawMatrix(getComposedMatrix());
    }

    @Override
    public void flush() {
        // postInvalidate queues the redraw through the view's message loop, and the child video
        // view is invalidated directly as well.
        postInvalidate();
        videoView.invalidate();
    }

    public RectF getMappedBitmapRect(Matrix matrix) {
        if (bitmapBean != null) {
            // Maps the bean's full size. Without a bean the result is an empty rect at the origin,
            // which the size checks in onScale and onTapUp treat as smaller than the view.
            mappedRect.set(0, 0, bitmapBean.width, bitmapBean.height);
            matrix.mapRect(mappedRect);
            return mappedRect;
        } else {
            mappedRect.set(0, 0, 0, 0);
            return mappedRect;
        }
    }

    @Override
    public float getTranslateX() {
        return translateX;
    }

    @Override
    public float getTranslateY() {
        return translateY;
    }

    @Override
    public Bitmap getBitmapById(long id) {
        return originalBitmap;
    }

    @Override
    public RectF getCurrentRect() {
        return currentRect;
    }

    /**
     * Writes the negated offset that would bring the bitmap back into the view
     * and returns whether it exceeds a fifth of the view size.
     */
    @Override
    public boolean containsPoints(float [] outValue) {
        float deltaX = 0, deltaY = 0;
        RectF mappedRect = getMappedBitmapRect(getDrawMatrix());
        RectF tempRect = new RectF();
        // On an axis where the content is larger than the view, only a gap at one edge counts; on
        // a shorter axis, the offset that would center it is used. For example, view height 800
        // and content height 600 at top 50 give deltaY = 100 - 50 = 50 and outValue[1] = -50.
        if (mappedRect.height() > getHeight()) {
            if (mappedRect.top > 0) {
                deltaY = -mappedRect.top;
            } else if (mappedRect.bottom < getHeight()) {
                deltaY = getHeight() - mappedRect.bottom;
            }
        } else {
            tempRect.set(0, 0, getWidth(), getHeight());
            deltaY = (tempRect.height() - mappedRect.height()) / 2f + tempRect.top
                - mappedRect.top;
        }
        if (mappedRect.width() > getWidth()) {
            if (mappedRect.left > 0) {
                deltaX = -mappedRect.left;
            } else if (mappedRect.right < getWidth()) {
                deltaX = getWidth() - mappedRect.right;
            }
        } else {
            tempRect.set(0, 0, getWidth(), getHeight());
            deltaX = (tempRect.width() - mappedRect.width()) / 2f + tempRect.left
                - mappedRect.left;
        }
        outValue[0] = -deltaX;
        outValue[1] = -deltaY;
        // getWidth() / 5 is integer division; in the example above, 50 does not exceed 800 / 5 =
        // 160.
        return Math.abs(deltaX) > getWidth() / 5 || Math.abs(deltaY) > getHeight() / 5;
    }

    @Override
    public boolean hasChanged() {
        return isTouch;
    }

    @Override
    public void setIsTouch(boolean isTouch) {
        if (this.isTouch != isTouch) {
            this.isTouch = isTouch;
            flush();
        }
    }

    @Override
    public BitmapBean getBitmapBean() {
        return bitmapBean;
    }

    @Override
    public Integer getBitmapHash(boolean isOriginal) {
        return 0;
    }

    @Override
    public void setFilterBitmap(Bitmap filterBitmap) {
        originalBitmap = filterBitmap;
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            setDrawMatrix(getComposedMatrix());
        } else {
            // Only the matrices are cleared; the video view keeps its current transform until the
            // next setDrawMatrix.
            resetAllMatrices();
        }
    }

    private void computeBitmapMatrix() {
        scaleMatrix.reset();
        // Without a bean, scaleMatrix stays the identity and drawMatrix is left untouched.
        if (bitmapBean == null) {
            return;
        }
        float bmpWidth, bmpHeight;
        bmpWidth = bitmapBean.width;
        bmpHeight = bitmapBean.height;
        ScaleManager.Size viewSize = new ScaleManager.Size(region.getBounds()
            .width(), region.getBounds().height());
        ScaleManager.Size bitmapSize = new ScaleManager.Size((int) bmpWidth,
            (int) bmpHeight);
        ScaleManager scaleManager = new ScaleManager(viewSize, bitmapSize);
        // scaleMatrix is replaced by the object ScaleManager returns and positions the video,
        // while drawMatrix below positions the still bitmap.
        scaleMatrix = scaleManager.getScaleMatrix(ScaleManager.ScaleType.CENTER_CROP);
        drawMatrix.reset();
        float translationX;
        float translationY;
        float scale;
        float viewWidth = region.getBounds().width();
        float viewHeight = region.getBounds().height();
        // Fit the bitmap to the region, centering it along the overflowing axis
        if (bmpWidth / bmpHeight >= viewWidth / viewHeight) {
            // For example, a 1600x900 bitmap in a 400x400 region gives scaledWidth of about 711,
            // scale of about 0.444 and translationX of about -156. A 900x1600 bitmap takes the
            // other branch with the same scale and translationY of about -156.
            float scaledWidth = viewHeight * bmpWidth / bmpHeight;
            translationX = (viewWidth - scaledWidth) / 2;
            scale = scaledWidth / bmpWidth;
            translationY = 0;
        } else {
            scale = viewWidth / bmpWidth;
            translationY = (viewHeight - bmpHeight * viewWidth / bmpWidth) / 2;
            translationX = 0;
        }
        drawMatrix.postScale(scale, scale, 0, 0);
        drawMatrix.postTranslate(translationX, translationY);
        bitmapRect.set(0, 0, bmpWidth, bmpHeight);
        drawMatrix.mapRect(bitmapRect);
        bitmapRect.set(0, 0, bmpWidth, bmpHeight);
        drawMatrix.mapRect(bitmapRect);
    }

    public Matrix getComposedMatrix() {
        composeMatrix.reset();
        composeMatrix.set(scaleMatrix);
        // postConcat applies each later matrix after the earlier ones, so touch changes act in
        // view coordinates on top of the base fit.
        composeMatrix.postConcat(baseMatrix);
        composeMatrix.postConcat(touchMatrix);
        composeMatrix.postConcat(extraMatrix);
        return composeMatrix;
    }

    @Override
    public Matrix getDrawMatrix() {
        composeMatrix.reset();
        composeMatrix.set(drawMatrix);
        composeMatrix.postConcat(baseMatrix);
        composeMatrix.postConcat(touchMatrix);
        composeMatrix.postConcat(extraMatrix);
        return composeMatrix;

    }

    public Matrix getOppMatrix() {
        return touchMatrix;
    }

    public void setDrawMatrix(Matrix matrix) {
        // Sets the TextureView transform and redraws; applyMatrix below does the same but can skip
        // the redraw.
        videoView.setTransform(matrix);
        float[] f = new float[9];
        matrix.getValues(f);
        flush();
    }

    public void applyMatrix(Matrix matrix, boolean isFlush) {
        videoView.setTransform(matrix);
        float[] f = new float[9];
        matrix.getValues(f);
        if (isFlush) {
            flush();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // While isInChange is set, neither the still bitmap nor the video is drawn, only the
        // border when touched.
        if (!isInChange) {
            // Until the video is rendering, the still bitmap, placed by getDrawMatrix, is drawn
            // beneath the video view.
            if (!videoView.isRendering()) {
                Bitmap bitmap = getBitmapById(0);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, getDrawMatrix(), null);
                }
            }
            super.dispatchDraw(canvas);
        }
        if (isTouch) {
            int save = canvas.save();
            // Scaling comes first, so the translation runs in scaled units and the border path
            // ends up shrunk by borderWidth and shifted inside the cell.
            canvas.scale(scaleX, scaleY);
            canvas.translate(offsetX, offsetY);
            canvas.drawPath(path, borderPaint);
            canvas.restoreToCount(save);
        }
    }

    /**
     * Maps a translation into the item's coordinate space, honoring a
     * 180 degree rotation and horizontal/vertical flips.
     */
    public float[] adjustForRotation(float x, float y) {
        if (collageTransform != null) {
            float[] trs = new float[2];
            int rotation = collageTransform.getIndex();
            boolean flipX = collageTransform.isVisible();
            boolean flipY = collageTransform.isSelected();
            // The double modulo handles negative and large angles: -180 gives ((-180 % 360) + 360)
            // % 360 = 180, and 540 also gives 180. A 180 rotation combined with a horizontal flip
            // negates only y.
            boolean isRot180 = rotation != 0 && ((rotation % 360) + 360) % 360 == 180;
            if (isRot180) {
                x = -x;
                y = -y;
            }
            trs[1] = flipY ? -y : y;
            trs[0] = flipX ? -x : x;
            return trs;
        } else {
            return new float [] {x, y};
        }
    }

    public void resetAllMatrices() {
        scaleMatrix.reset();
        baseMatrix.reset();
        composeMatrix.reset();
        touchMatrix.reset();
        drawMatrix.reset();
        extraMatrix.reset();
    }

    public boolean isVideoPlaying() {
        return videoView.isPlaying();
    }

    public void setPlaying(boolean play) {
        if (play) {
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    public void rewind() {
        videoView.seekTo(0);
    }

    public void replay() {
        videoView.restart();
    }

    public void setPlayerListener(TextureVideoView.MediaPlayerCallback callback, int index) {
        playerListener = callback;
        videoIndex = index;
        // This view registers itself as the video view's callback with the given index and
        // forwards each event to callback.
        videoView.setMediaPlayerCallback(this, index);
    }

    @Override
    public void onPrepared(MediaPlayer player, int index) {
        // With no listener set, events are dropped, and onError and onInfo return false.
        if (playerListener != null) {
            playerListener.onPrepared(player, index);
        }
    }

    @Override
    public void onCompletion(MediaPlayer player, int index) {
        if (playerListener != null) {
            playerListener.onCompletion(player, index);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int index, int percent) {
        if (playerListener != null) {
            playerListener.onBufferingUpdate(player, index, percent);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int index, int width, int height) {
        if (playerListener != null) {
            playerListener.onVideoSizeChanged(player, index, width, height);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int index, int what, int extra) {
        if (playerListener != null) {
            return playerListener.onError(mediaPlayer, index, what, extra);
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int index, int what, int extra) {
        if (playerListener != null) {
            return playerListener.onInfo(mediaPlayer, index, what, extra);
        }
        return false;
    }
}
