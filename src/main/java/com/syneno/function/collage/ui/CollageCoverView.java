/*
 * Draws one bitmap into a rectangle and animates that rectangle between screen positions to play
 * an enter or exit transition. animateIn and animateOut each build a matrix that carries a start
 * rectangle onto a target and run a shared MatrixAnimation from identity to it. onDraw samples
 * that animation on every frame, maps the start rectangle through the current matrix, adds the
 * drag offset and draws there. finalRect, recorded by animateIn, is where animateOut sends the
 * image, and the end of an exit notifies the listener and hides the view.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.syneno.function.util.MatrixAnimation;

public class CollageCoverView extends RelativeLayout {

    // 展示模式
    private boolean shown = false;

    // 入场动画
    private boolean entering = false;
    // 离场动画
    private boolean exiting = false;
    // 进进出出的过程中，防止重复操作.
    private boolean animating = false;
    // 动画播放的矩阵.
    private MatrixAnimation animation = null;
    // 动画用来取矩阵值，用来做画布展示变换.
    private Transformation transformation = null;

    // 切换的回调.
    private CollageChangeListener listener;

    // 位图对象.
    private Bitmap imageBitmap;

    private Matrix animMatrix;
    private Matrix baseMatrix;

    /**
     * offsetRect serves only as a shift, its right and bottom being dx and dy; originalRect is
     * startRect under the current frame's matrix before that shift, and drawRect is where the
     * bitmap is drawn.
     */
    private RectF offsetRect;
    private RectF originalRect;
    private RectF drawRect;
    private RectF startRect;
    private RectF finalRect;

    public CollageCoverView(Context context) {
        this(context, null);
    }

    public CollageCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw by default; without this the bitmap would never be drawn.
        setWillNotDraw(false);

        animMatrix = new Matrix();
        baseMatrix = new Matrix();

        offsetRect = new RectF();
        originalRect = new RectF();
        drawRect = new RectF();
        startRect = new RectF();
        finalRect = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown || imageBitmap == null || imageBitmap.isRecycled()) {
            return;
        }

        if (animation != null && !animation.hasEnded()) {
            // Samples the animation at the current time; setDrawMatrix then invalidates, which
            // schedules the next frame until the animation ends.
            animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
            Matrix m = transformation.getMatrix();
            setDrawMatrix(m);
        } else {
            // Clearing animating here lets the next animateIn start its animation.
            animating = false;
        }
        // A null source rectangle scales the whole bitmap into drawRect.
        canvas.drawBitmap(imageBitmap, null, drawRect, null);
    }

    public void setDrawMatrix(Matrix matrix) {
        matrix.mapRect(originalRect, startRect);
        RectF selectRectF = new RectF(originalRect);
        selectRectF.offset(offsetRect.right, offsetRect.bottom);
        drawRect.set(selectRectF);
        invalidate();
    }

    /**
     * While an animation runs the offset is only stored, and the next frame applies it in
     * setDrawMatrix.
     */
    public void setOffsetSize(float left, float top) {
        if (animation == null || animation.hasEnded()) {
            offsetRect.set(0, 0, left, top);
            RectF selectRectF = new RectF(originalRect);
            selectRectF.offset(offsetRect.right, offsetRect.bottom);
            drawRect.set(selectRectF);
            invalidate();
        } else {
            offsetRect.set(0, 0, left, top);
        }

    }

    public void animateIn(final RectF start, final RectF target, final RectF end) {
        shown = true;

        startRect.set(start);
        originalRect.set(start);
        drawRect.set(start);
        finalRect.set(end);
        offsetRect.set(0, 0, 0, 0);
        invalidate();

        post(new Runnable() {
            @Override
            public void run() {
                // While a transition is still marked as running, the rectangles are reset but no
                // new animation starts.
                if (animating) {
                    return;
                }

                entering = true;

                baseMatrix.reset();
                animMatrix.reset();
                // Translating and then scaling about the target's top-left maps start onto target:
                // start (0,0,100,100) and target (50,50,250,250) shift by 50,50 to
                // (50,50,150,150), then a factor of 2 about (50,50) gives (50,50,250,250).
                animMatrix.postTranslate(target.left - start.left, target.top - start.top);
                animMatrix.postScale(target.width() / start.width(), target.height() / start.height(),
                        target.left, target.top);

                setAnimationImageMatrix(animMatrix);
                invalidate();
            }
        });
    }

    public void animateOut() {
        if (!shown) {
            return;
        }

        // Copies are needed because drawRect changes on every frame and the posted runnable reads
        // them later; the offset is cleared because the current drawRect already includes it.
        final RectF target = new RectF(finalRect);
        final RectF start = new RectF(drawRect);
        startRect.set(start);
        originalRect.set(start);
        drawRect.set(start);
        offsetRect.set(0, 0, 0, 0);
        invalidate();

        post(new Runnable() {
            @Override
            public void run() {
                // A running animation is cancelled so the exit starts from the current position.
                if (null != animation && !animation.hasEnded()) {
                    animation.cancel();
                }

                exiting = true;

                baseMatrix.reset();
                animMatrix.reset();
                animMatrix.postTranslate(target.left - start.left, target.top - start.top);
                animMatrix.postScale(target.width() / start.width(),
                        target.height() / start.height(), target.left, target.top);

                setAnimationImageMatrix(animMatrix);
                invalidate();
            }
        });

    }

    public void setShow(boolean show) {
        if (animation != null && !animation.hasEnded()) {
            animation.cancel();
        }
        shown = show;
        postInvalidate();
    }

    public void setListener(CollageChangeListener listener) {
        this.listener = listener;
    }

    public void setAnimationImageMatrix(Matrix imageMatrix) {
        animating = true;

        if (transformation == null) {
            transformation = new Transformation();
        }

        // The animation and its listener are built once; only the from and to matrices change
        // between transitions.
        if (animation == null) {
            animation = new MatrixAnimation(baseMatrix, imageMatrix);
            animation.setDuration(250);
            animation.setInterpolator(new AccelerateInterpolator(3));
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Ending an exit calls the listener, so setListener must have been called
                    // before animateOut; the view is then hidden.
                    if (exiting) {
                        exiting = false;
                        listener.onToggled(false);
                        setShow(false);
                    }

                    if (entering) {
                        entering = false;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        animation.setFromMatrix(baseMatrix);
        animation.setToMatrix(imageMatrix);
        animation.start();
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap = bitmap;
    }
}
