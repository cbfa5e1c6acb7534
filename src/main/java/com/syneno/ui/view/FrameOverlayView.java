/*
 * A crop overlay that dims the whole view, clears a rectangular frame so the content beneath shows
 * through, and draws a border, corner brackets and, while a touch is down, a dashed thirds grid. A
 * touch within handleSize of a corner resizes the frame through resizeFrame and setClampedFrame,
 * either freely or holding scaleRatio as width over height. Other touches within 60 px of the
 * frame move it through the gesture detector's scroll callback and moveFrame. onSizeChanged resets
 * the frame to a 10 dp inset, setFrameBounds lays it out according to scaleRatio, and cropBitmap
 * maps it onto an ImageView's bitmap.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.absbase.utils.ScreenUtils;
import com.syneno.utils.DensityUtils;

public class FrameOverlayView extends View {
    /**
     * Set to 0 by every constructor; setClampedFrame and moveFrame keep the frame this many pixels
     * inside the view.
     */
    private int margin;
    private int strokeWidth;
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * CLEAR erases the frame's interior from the dimmed fill. The software layer set in each
     * constructor gives the view its own bitmap, so the erased area becomes transparent.
     */
    private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF frameRect;
    private int handleSize;
    private float touchX;
    private float touchY;
    /**
     * -1 when no corner is held; otherwise 1 top-left, 2 top-right, 3 bottom-right, 4 bottom-left,
     * as set on touch-down.
     */
    private int activeHandle;
    private RectF touchRect;
    private Paint gridPaint;
    /**
     * Frame size recorded by onDraw after setFrameBounds; in ratio mode the frame may not grow
     * past it.
     */
    private float initialFrameHeight;
    private float initialFrameWidth;
    /**
     * Set on each down and cleared on up or cancel, or by onTouchEvent for a down far from the
     * frame; the grid is drawn only while it is true.
     */
    private boolean dragging;
    /**
     * Width divided by height, kept while resizing because resizeFrame derives one delta from the
     * other; 0 means free resizing.
     */
    private float scaleRatio;
    private int viewWidth;
    private int viewHeight;
    /**
     * Set by setFrameBounds so that the next onDraw records the initial frame size once.
     */
    private boolean pendingLayout;
    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            moveFrame(distanceX, distanceY);
            return true;
        }
    };

    public FrameOverlayView(Context context) {
        super(context);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        activeHandle = -1;
        margin = 0;
        strokeWidth = 6;
        touchRect = new RectF();
        frameRect = new RectF();
        gridPaint = new Paint();
        initialFrameHeight = 0;
        initialFrameWidth = 0;
        initView();
    }

    public FrameOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        activeHandle = -1;
        margin = 0;
        strokeWidth = 6;
        touchRect = new RectF();
        frameRect = new RectF();
        gridPaint = new Paint();
        initialFrameHeight = 0;
        initialFrameWidth = 0;
        initView();
    }

    public FrameOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        activeHandle = -1;
        margin = 0;
        strokeWidth = 6;
        touchRect = new RectF();
        frameRect = new RectF();
        gridPaint = new Paint();
        initialFrameHeight = 0;
        initialFrameWidth = 0;
        initView();
    }

    private void initView() {
        Log.e("init", "init");
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        // handleSize is both the half-width of a corner's touch square and the bracket length, and
        // it scales the minimum frame size.
        handleSize = DensityUtils.dip2px(getContext(), 16);
        strokeWidth = DensityUtils.dip2px(getContext(), 3);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(DensityUtils.dip2px(getContext(), 1));
    }

    /**
     * In ratio mode the frame fills whichever parent dimension the scaled size matches and is
     * centred on the other: a 1080 x 1920 parent with a scaled 1080 x 810 gives top 555 and bottom
     * 1365. If neither matches, the frame is unchanged. In free mode it is inset 10 dp from the
     * size stored by onSizeChanged.
     */
    public void setFrameBounds(int scaleWidth, int scaleHeight, int parentWidth, int parentHeight) {
        if (scaleRatio != 0) {
            if (scaleWidth == parentWidth) {
                frameRect.left = 0;
                frameRect.right = scaleWidth;
                frameRect.top = parentHeight / 2 - scaleHeight / 2;
                frameRect.bottom = frameRect.top + scaleHeight;
            } else if (scaleHeight == parentHeight) {
                frameRect.top = 0;
                frameRect.bottom = scaleHeight;
                frameRect.left = parentWidth / 2 - scaleWidth / 2;
                frameRect.right = frameRect.left + scaleWidth;
            }
        } else {
            frameRect.left = ScreenUtils.dpToPx(10);
            frameRect.right = viewWidth - frameRect.left;
            frameRect.top = ScreenUtils.dpToPx(10);
            frameRect.bottom = viewHeight - frameRect.top;
        }
        pendingLayout = true;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        setInsetFrame(w, h, ScreenUtils.dpToPx(10), ScreenUtils.dpToPx(10));
    }


    /**
     * insetLeft also insets the right edge and insetTop the bottom, so the frame is centred.
     */
    private void setInsetFrame(int width, int height, float insetLeft, float insetTop) {
        frameRect.left = insetLeft;
        frameRect.top = insetTop;
        frameRect.right = width - frameRect.left;
        frameRect.bottom = height - frameRect.top;
    }

    /**
     * Reads only scale and translation from the image matrix and uses frameRect as-is in the
     * ImageView's coordinates. A frame x maps to bitmap x = (x - transX) / scaleX: with scaleX 2,
     * transX 40 and left 140 the crop starts at 50, and a 400 px frame width becomes 200 bitmap
     * pixels, capped by what remains of the bitmap.
     */
    public Bitmap cropBitmap(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        float[] values = new float[9];
        imageView.getImageMatrix().getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];
        // The translation is folded in with either sign, so blank bands around a centred image
        // are taken into account.
        float offsetX = -transX;
        float offsetY = -transY;

        Bitmap originalBitmap = ((BitmapDrawable) drawable).getBitmap();
        float left = frameRect.left + offsetX;
        float top = frameRect.top + offsetY;
        // Starts left of or above the image clamp to 0; bitmapWidth and bitmapHeight then hold the
        // crop's x and y origin.
        float leftRatio = Math.max(0, left / scaleX);
        float topRatio = Math.max(0, top / scaleY);
        int bitmapWidth = (int) (leftRatio);
        int bitmapHeight = (int) (topRatio);
        int width = (int) Math.min(frameRect.width() / scaleX, originalBitmap.getWidth() - leftRatio);
        int height = (int) Math.min(frameRect.height() / scaleY, originalBitmap.getHeight() - topRatio);
        // createBitmap throws if the computed width or height is not positive, as when the frame
        // lies wholly past the image's right or bottom edge.
        Bitmap bitmap = Bitmap.createBitmap(originalBitmap, bitmapWidth, bitmapHeight, width, height);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pendingLayout) {
            initialFrameHeight = frameRect.bottom - frameRect.top;
            initialFrameWidth = frameRect.right - frameRect.left;
            pendingLayout = false;
        }
        canvas.drawColor(Color.argb(180, 0, 0, 0));
        borderPaint.setStrokeWidth(DensityUtils.dip2px(getContext(), 1));
        canvas.drawRect(frameRect, borderPaint);
        canvas.drawRect(frameRect, clearPaint);
        drawCorners(canvas);
        if (dragging) {
            drawGrid(canvas);
        }
    }

    /**
     * Two horizontal and two vertical lines at one and two thirds of the frame, dashed 10 dp on
     * and 6 dp off.
     */
    private void drawGrid(Canvas canvas) {
        float frameWidth;
        float frameHeight;
        frameWidth = frameRect.right - frameRect.left;
        frameHeight = frameRect.bottom - frameRect.top;
        gridPaint.setPathEffect(new DashPathEffect(new float[]{DensityUtils.dip2px(getContext(), 10), DensityUtils.dip2px(getContext(), 6)}, 0));
        canvas.drawLine(frameRect.left, frameRect.top + frameHeight / 3f, frameWidth + frameRect.left, frameRect.top + frameHeight / 3, gridPaint);
        canvas.drawLine(frameRect.left, frameRect.top + frameHeight / 3f * 2, frameWidth + frameRect.left, frameRect.top + frameHeight / 3f * 2, gridPaint);
        canvas.drawLine(frameRect.left + frameWidth / 3f, frameRect.top, frameRect.left + frameWidth / 3, frameRect.top + frameHeight, gridPaint);
        canvas.drawLine(frameRect.left + frameWidth / 3f * 2, frameRect.top, frameRect.left + frameWidth / 3f * 2, frameRect.top + frameHeight, gridPaint);
    }

    /**
     * Each corner gets two lines of handleSize pointing inward, and the half-stroke offset puts
     * each line's outer edge on the frame edge. strokeWidth / 2 is integer division, so a 9 px
     * stroke gives an offset of 4.
     */
    private void drawCorners(Canvas canvas) {
        borderPaint.setStrokeWidth(strokeWidth);
        //topLeft
        drawCornerLine(canvas, frameRect.left, frameRect.top + strokeWidth / 2, handleSize, 0);
        drawCornerLine(canvas, frameRect.left + strokeWidth / 2, frameRect.top, 0, handleSize);
        //topRight
        drawCornerLine(canvas, frameRect.right, frameRect.top + strokeWidth / 2, -handleSize, 0);
        drawCornerLine(canvas, frameRect.right - strokeWidth / 2, frameRect.top, 0, handleSize);
        //bottomRight
        drawCornerLine(canvas, frameRect.right - strokeWidth / 2, frameRect.bottom, 0, -handleSize);
        drawCornerLine(canvas, frameRect.right, frameRect.bottom - strokeWidth / 2, -handleSize, 0);
        //bottomLeft
        drawCornerLine(canvas, frameRect.left, frameRect.bottom - strokeWidth / 2, handleSize, 0);
        drawCornerLine(canvas, frameRect.left + strokeWidth / 2, frameRect.bottom, 0, -handleSize);
    }

    /**
     * endX and endY are lengths added to the start, not coordinates.
     */
    private void drawCornerLine(Canvas canvas, float startX, float startY, int endX, int endY) {
        canvas.drawLine(startX, startY, startX + endX, startY + endY, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = handleTouch(event);
        if (handled) {
            return true;
        }
        RectF detectRect = new RectF(frameRect.left - 60, frameRect.top - 60, frameRect.right + 60, frameRect.bottom + 60);
        if (detectRect.contains(event.getX(), event.getY())) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = false;
        }
        return false;
    }

    private boolean handleTouch(MotionEvent event) {
        // getAction is compared unmasked, so a second finger's pointer events match no case and
        // return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                dragging = true;
                // A square of side 2 x handleSize around the touch. Corners are tested top-left,
                // top-right, bottom-right, then bottom-left, and the first one inside the square
                // wins.
                touchRect.set(event.getX() - handleSize, event.getY() - handleSize, event.getX() + handleSize, event.getY() + handleSize);
                if (touchRect.contains(frameRect.left, frameRect.top)) {
                    activeHandle = 1;
                    return true;
                }
                if (touchRect.contains(frameRect.right, frameRect.top)) {
                    activeHandle = 2;
                    return true;
                }
                if (touchRect.contains(frameRect.right, frameRect.bottom)) {
                    activeHandle = 3;
                    return true;
                }
                if (touchRect.contains(frameRect.left, frameRect.bottom)) {
                    activeHandle = 4;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activeHandle = -1;
                dragging = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the previous event, because touchX and touchY are
                // updated on every move.
                float deltaX = event.getX() - touchX;
                float deltaY = event.getY() - touchY;
                boolean resized = false;
                if (activeHandle != -1) {
                    resizeFrame(event.getX(), event.getY(), deltaX, deltaY);
                    resized = true;
                }
                touchX = event.getX();
                touchY = event.getY();
                // Returning false when no corner is held lets onTouchEvent pass the move to the
                // gesture detector.
                return resized;
        }
        return false;
    }

    /**
     * A delta of exactly 0 on either axis, or a negative touch position, ignores the event, so
     * purely horizontal or vertical moves do nothing. In free mode the held corner jumps to the
     * finger. In ratio mode the smaller delta drives and the other axis is derived from
     * scaleRatio: at top-left with ratio 2, deltaX 4 and deltaY 10, left moves by 4 and top by 2.
     */
    private void resizeFrame(float touchX, float touchY, float deltaX, float deltaY) {
        if (deltaX == 0 || deltaY == 0 || touchX < 0 || touchY < 0) return;
        switch (activeHandle) {
            case 1: //left-top
                if (scaleRatio == 0) {
                    setClampedFrame(touchX, touchY, frameRect.right, frameRect.bottom);
                    break;
                }
                if (Math.abs(deltaX) < Math.abs(deltaY)) {
                    setClampedFrame(frameRect.left + deltaX, frameRect.top + deltaX / scaleRatio, frameRect.right, frameRect.bottom);
                } else {
                    setClampedFrame(frameRect.left + scaleRatio * deltaY, frameRect.top + deltaY, frameRect.right, frameRect.bottom);
                }
                break;
            case 2: //right-top
                if (scaleRatio == 0) {
                    setClampedFrame(frameRect.left, touchY, touchX, frameRect.bottom);
                    break;
                }
                // With opposite signs, an up-right move grows the frame and a down-left one
                // shrinks it. With the same signs, positive deltas shrink and negative ones grow:
                // ratio 1, deltaX 3 and deltaY 5 give top +3 and right -3.
                if (deltaX > 0 && deltaY < 0 || deltaX < 0 && deltaY > 0) {
                    if (Math.abs(deltaX) < Math.abs(deltaY)) {
                        setClampedFrame(frameRect.left, frameRect.top - deltaX / scaleRatio, frameRect.right + deltaX, frameRect.bottom);
                    } else {
                        setClampedFrame(frameRect.left, frameRect.top + deltaY, frameRect.right - deltaY * scaleRatio, frameRect.bottom);
                    }
                } else {
                    if (Math.abs(deltaX) < Math.abs(deltaY)) {
                        setClampedFrame(frameRect.left, frameRect.top + deltaX / scaleRatio, frameRect.right - deltaX, frameRect.bottom);
                    } else {
                        setClampedFrame(frameRect.left, frameRect.top + deltaY, frameRect.right - deltaY * scaleRatio, frameRect.bottom);
                    }
                }
                break;
            case 3: //right-bottom
                if (scaleRatio == 0) {
                    setClampedFrame(frameRect.left, frameRect.top, touchX, touchY);
                    break;
                }
                if (Math.abs(deltaX) < Math.abs(deltaY)) {
                    setClampedFrame(frameRect.left, frameRect.top, frameRect.right + deltaX, frameRect.bottom + deltaX / scaleRatio);
                } else {
                    setClampedFrame(frameRect.left, frameRect.top, frameRect.right + scaleRatio * deltaY, frameRect.bottom + deltaY);
                }
                break;
            case 4: //left-bottom
                if (scaleRatio == 0) {
                    setClampedFrame(touchX, frameRect.top, frameRect.right, touchY);
                    break;
                }
                // Mirrors the top-right case: with opposite signs a down-left move grows and an
                // up-right one shrinks; with the same signs, positive deltas grow and negative
                // ones shrink.
                if (deltaX < 0 && deltaY > 0 || deltaX > 0 && deltaY < 0) {
                    if (Math.abs(deltaX) < Math.abs(deltaY)) {
                        setClampedFrame(frameRect.left + deltaX, frameRect.top, frameRect.right, frameRect.bottom - deltaX / scaleRatio);
                    } else {
                        setClampedFrame(frameRect.left - scaleRatio * deltaY, frameRect.top, frameRect.right, frameRect.bottom + deltaY);
                    }
                } else {
                    if (Math.abs(deltaX) < Math.abs(deltaY)) {
                        setClampedFrame(frameRect.left - deltaX, frameRect.top, frameRect.right, frameRect.bottom + deltaX / scaleRatio);
                    } else {
                        setClampedFrame(frameRect.left - scaleRatio * deltaY, frameRect.top, frameRect.right, frameRect.bottom + deltaY);
                    }
                }
                break;
        }
    }

    /**
     * Rejects any negative edge outright. In ratio mode a frame below either minimum is rejected
     * whole. Otherwise each axis falls back to its current extent if it drops below the minimum,
     * or, in ratio mode, exceeds the recorded initial size. The result is then
     * clamped inside the view minus the margin.
     */
    private void setClampedFrame(float left, float top, float right, float bottom) {
        if (left < 0 || top < 0 || right < 0 || bottom < 0) return;
        if (scaleRatio != 0 && (bottom - top < getMinimumFrameHeight() || right - left < getMinimumFrameWidth())) return;
        if (bottom - top < getMinimumFrameHeight()) {
            top = frameRect.top;
            bottom = frameRect.bottom;
        }
        if (right - left < getMinimumFrameWidth()) {
            left = frameRect.left;
            right = frameRect.right;
        }
        if (scaleRatio != 0) {
            if (right - left > initialFrameWidth) {
                left = frameRect.left;
                right = frameRect.right;
            }
            if (bottom - top > initialFrameHeight) {
                top = frameRect.top;
                bottom = frameRect.bottom;
            }
        }
        left = Math.max(margin, left);
        top = Math.max(margin, top);
        right = Math.min(getWidth() - margin, right);
        bottom = Math.min(getHeight() - margin, bottom);
        frameRect.set(left, top, right, bottom);
        invalidate();
    }

    /**
     * With margin 0, a left edge of 5 and distanceX 8, the distance is cut to 5 and the frame
     * stops at the edge. Horizontally only the edge being approached is checked. Vertically the
     * top is tested first, and the bottom only when the top stays inside.
     */
    private void moveFrame(float distanceX, float distanceY) {
        if (distanceX > 0) {
            if (frameRect.left - distanceX < margin) {
                distanceX = frameRect.left - margin;
            }
        } else {
            if (frameRect.right - distanceX > getWidth() - margin) {
                distanceX = frameRect.right - getWidth() + margin;
            }
        }

        if (frameRect.top - distanceY < margin) {
            distanceY = frameRect.top - margin;
        } else if (frameRect.bottom - distanceY > getHeight() - margin) {
            distanceY = frameRect.bottom - getHeight() + margin;
        }

        frameRect.offset(-distanceX, -distanceY);
        invalidate();
    }

    /**
     * With handleSize 48 px the frame must be at least 192 px wide.
     */
    private float getMinimumFrameWidth() {
        return handleSize * 4f;
    }

    private float getMinimumFrameHeight() {
        // In ratio mode the minimum height follows the ratio: handleSize 48 with ratio 1.5 gives
        // 64 px, and free mode gives 96 px.
        if (scaleRatio != 0) {
            return (handleSize * 2f) / scaleRatio;
        } else {
            return handleSize * 2f;
        }
    }

    /**
     * Only stores the value and does not reshape or redraw the frame; setFrameBounds reads it, so
     * the value in place when that call runs picks the layout.
     */
    public void setScaleRatio(float ratio) {
        this.scaleRatio = ratio;
    }
}
