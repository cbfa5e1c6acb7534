/*
 * Keeps an axis-aligned rectangle, bounds, with a rotation about its center and six square handles
 * on its corners and side midpoints. translate shifts everything, scale and rotateAndScale resize
 * about the center, and setOpacity, setAlpha, setShear and setSpacing each move one edge in
 * rotated screen space before rotating back. Results narrower than scaleSmallestSize (or, for
 * setShear and setSpacing, shorter) are dropped, as are scales wider than maxWidth. lastBounds
 * follows only translate and scale. updateBitmap stores the bitmap and notifies the Callback, and
 * recycle releases the two BitmapSource fields that supply frames and progress.
 */
package com.syneno.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.function.collage.GeometryUtils;
import com.syneno.function.collage.layout.Line;
import com.syneno.function.edit.Sticker;
import com.syneno.function.util.BitmapLoader;
import com.syneno.media.source.BitmapSource;

public class ImageCropBean implements Sticker {

    /**
     * Read from resources in the static initializer, so AppContext must already hold a context
     * when this class is first loaded. It is the smallest width any scale or edge move may leave,
     * and setShear and setSpacing also apply it to the height.
     */
    public static final int scaleSmallestSize = AppContext.getContext().getResources()
            .getDimensionPixelSize(R.dimen.scale_smallest_size);
    /**
     * Upper width limit, checked only by scale and not by the edge-moving methods.
     */
    public static final float maxWidth = BitmapLoader.MAX_SIZE;
    /**
     * Half the side of each handle square: updateHandles spans every handle from its anchor point
     * minus this value to the anchor plus it, on both axes.
     */
    public static final int operationButtonSize = AppContext.getContext().getResources()
            .getDimensionPixelSize(R.dimen.image_edit_operation_button_size);
    /**
     * Written by setHidden.
     */
    private boolean locked;
    /**
     * startLimit and endLimit hold the distances passed to setGlow, and its start flag chooses
     * between them.
     */
    private float startLimit;
    private float endLimit;
    // The current rotation angle
    private float rotation;
    // The current bounding rectangle for the sticker object
    private RectF bounds = new RectF();
    // The bounds as of the last move or scale
    private RectF lastBounds = new RectF();
    // Matrix for handling rotation
    private Matrix rotateMatrix = new Matrix();
    // Handle rectangles around the corners and side centers of the bounds
    private RectF bottomRightHandle = new RectF();
    private RectF topLeftHandle = new RectF();
    private RectF leftHandle = new RectF();
    private RectF rightHandle = new RectF();
    private RectF topHandle = new RectF();
    private RectF bottomHandle = new RectF();
    /**
     * Notified by updateBitmap and set to null by recycle.
     */
    private Callback listener;
    /**
     * Returned as is by getBitmap and replaced only through updateBitmap.
     */
    private Bitmap bitmap;
    /**
     * When set, supplies the frame count and playback position. When null, the object reports a
     * single frame and zero progress.
     */
    private BitmapSource mediaPlayer;
    /**
     * Source that getFrame reads indexed bitmaps from.
     */
    private BitmapSource frameSource;

    @Override
    public int getType() {
        return 5;
    }

    /**
     * Stores the new bitmap before calling onUpdate, so a listener that reads getBitmap inside the
     * callback already sees it. With no listener, the bitmap is stored without any notification.
     */
    public void updateBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (listener != null) {
            listener.onUpdate();
        }
    }

    /**
     * Rebuilds all six handle squares from the current bounds, and must run after code that
     * assigns or resizes bounds, because the getters copy these rectangles rather than compute
     * them. For bounds (100,100,300,200) and a size of 20, the bottom-right handle becomes
     * (280,180,320,220), and the left handle, centered on (100,150), becomes (80,130,120,170).
     */
    private void updateHandles() {
        bottomRightHandle.left = bounds.right - operationButtonSize;
        bottomRightHandle.top = bounds.bottom - operationButtonSize;
        bottomRightHandle.right = bounds.right + operationButtonSize;
        bottomRightHandle.bottom = bounds.bottom + operationButtonSize;

        topLeftHandle.left = bounds.left - operationButtonSize;
        topLeftHandle.top = bounds.top - operationButtonSize;
        topLeftHandle.right = bounds.left + operationButtonSize;
        topLeftHandle.bottom = bounds.top + operationButtonSize;

        leftHandle.left = bounds.left - operationButtonSize;
        leftHandle.top = (bounds.top + bounds.bottom) / 2 - operationButtonSize;
        leftHandle.right = bounds.left + operationButtonSize;
        leftHandle.bottom = (bounds.top + bounds.bottom) / 2 + operationButtonSize;

        rightHandle.left = bounds.right - operationButtonSize;
        rightHandle.top = (bounds.top + bounds.bottom) / 2 - operationButtonSize;
        rightHandle.right = bounds.right + operationButtonSize;
        rightHandle.bottom = (bounds.top + bounds.bottom) / 2 + operationButtonSize;

        topHandle.left = (bounds.left + bounds.right) / 2 - operationButtonSize;
        topHandle.top = bounds.top - operationButtonSize;
        topHandle.right = (bounds.left + bounds.right) / 2 + operationButtonSize;
        topHandle.bottom = bounds.top + operationButtonSize;

        bottomHandle.left = (bounds.left + bounds.right) / 2 - operationButtonSize;
        bottomHandle.top = bounds.bottom - operationButtonSize;
        bottomHandle.right = (bounds.left + bounds.right) / 2 + operationButtonSize;
        bottomHandle.bottom = bounds.bottom + operationButtonSize;
    }

    /**
     * Falls back to 1 when no mediaPlayer is attached.
     */
    public int getFrameCount() {
        if (mediaPlayer != null) {
            return mediaPlayer.getSize();
        }
        return 1;
    }

    /**
     * Divides getCount by getSize in thousandths, which equals getCount times 1000 over getSize:
     * count 50 and size 200 give 50 / 0.2 = 250. Without a mediaPlayer the result is 0. Because
     * the division is done in double, a size of 0 yields Infinity, or NaN when the count is also
     * 0.
     */
    public float getCurrentProgress() {
        if (mediaPlayer != null) {
            return (float) ((double) mediaPlayer.getCount() / ((double) mediaPlayer.getSize() * 1.0 / 1000));
        }
        return 0;
    }

    /**
     * Passes the position straight to frameSource, with no range check here.
     */
    public Bitmap getFrame(int position) {
        return frameSource.getBitmap(position);
    }

    /**
     * The rectangle getters return copies, so callers cannot alter bounds or the handles.
     * getSelectionRect below is the exception.
     */
    @Override
    public RectF getRect() {
        return new RectF(bounds);
    }

    @Override
    public RectF getResizeHandle() {
        return new RectF(bottomRightHandle);
    }

    @Override
    public RectF getDeleteHandle() {
        return new RectF(topLeftHandle);
    }

    /**
     * The interface getters map onto handles by position: getHitRect gives the left-midpoint
     * handle, getCropRect the right, getBorderRect the top and getPaddedRect the bottom.
     * getResizeHandle and getDeleteHandle give the bottom-right and top-left corners.
     */
    @Override
    public RectF getHitRect() {
        return new RectF(leftHandle);
    }

    @Override
    public RectF getCropRect() {
        return new RectF(rightHandle);
    }

    @Override
    public RectF getBorderRect() {
        return new RectF(topHandle);
    }

    @Override
    public RectF getPaddedRect() {
        return new RectF(bottomHandle);
    }

    @Override
    public Integer getOriginalBitmapHashCode() {
        return null;
    }

    @Override
    public void onRelease() {

    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public Bitmap getPreviewBitmap(boolean inEditMode, boolean doBlur) {
        return null;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public Integer getBgColor() {
        return 0;
    }

    /**
     * Reuses one Matrix, so each call overwrites the instance returned earlier. Rotating by
     * -rotation about the bounds center undoes the on-screen rotation, taking a point on the drawn
     * rotated rectangle back onto the axis-aligned bounds.
     */
    @Override
    public Matrix getRotateMatrix() {
        rotateMatrix.setRotate(-rotation, bounds.centerX(), bounds.centerY());
        return rotateMatrix;
    }

    /**
     * Derives a scale factor from a drag measured relative to the bounds center: dragging from 100
     * px right of center to 150 px right of center gives scale 1.5. A start point exactly on the
     * center makes the ratio infinite or NaN, and scale then rejects it because its width test
     * fails for such values.
     */
    @Override
    public void rotateAndScale(float startX, float startY, float endX, float endY) {
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();

        float dx1 = startX - centerX;
        float dy1 = startY - centerY;
        float dx2 = endX - centerX;
        float dy2 = endY - centerY;

        float scale = (float) (Math.sqrt(dx2 * dx2 + dy2 * dy2) / Math.sqrt(dx1 * dx1 + dy1 * dy1));

        // x lies one unit right of the center, so each angle is taken against the positive x axis
        // through the center.
        float x = centerX + 1;
        double angle1 = GeometryUtils.angleBetween(centerX, centerY, startX, startY, x, centerY);
        double angle2 = GeometryUtils.angleBetween(centerX, centerY, endX, endY, x, centerY);
        int quadrant1 = GeometryUtils.getQuadrant(dx1, dy1);
        int quadrant2 = GeometryUtils.getQuadrant(dx2, dy2);

        // Points in quadrants 1 and 2, as getQuadrant numbers them, have their angle negated. This
        // gives each angle a side of the x axis before the two are subtracted.
        double sign1 = (quadrant1 == 1 || quadrant1 == 2) ? -1 : 1;
        double sign2 = (quadrant2 == 1 || quadrant2 == 2) ? -1 : 1;

        double angle = sign2 * angle2 - sign1 * angle1;

        // scale may refuse the factor and leave bounds unchanged, but rotate always applies the
        // angle.
        scale(scale);
        rotate((float) (angle));
    }

    /**
     * Moves the left edge: both left corners shift by delta along the direction of the top side
     * while the right corners stay, then the shape is rotated back into an axis-aligned rectangle.
     * Only the width is tested against scaleSmallestSize, and lastBounds is left unchanged.
     */
    @Override
    public void setOpacity(float delta) {
        float[] topLeft = new float[]{bounds.left, bounds.top};
        float[] topRight = new float[]{bounds.right, bounds.top};
        float[] bottomLeft = new float[]{bounds.left, bounds.bottom};
        float[] bottomRight = new float[]{bounds.right, bounds.bottom};
        float[] rotatedTopLeft = new float[2];
        float[] rotatedTopRight = new float[2];
        float[] rotatedBottomLeft = new float[2];
        float[] rotatedBottomRight = new float[2];
        Matrix tempMatrix = new Matrix();
        // Rotating the corners by +rotation about the center gives their on-screen positions, so
        // the edge moves in the direction the drawn shape shows.
        tempMatrix.postRotate(getRotation(), bounds.centerX(), bounds.centerY());
        tempMatrix.mapPoints(rotatedTopLeft, topLeft);
        tempMatrix.mapPoints(rotatedTopRight, topRight);
        tempMatrix.mapPoints(rotatedBottomLeft, bottomLeft);
        tempMatrix.mapPoints(rotatedBottomRight, bottomRight);
        final double opacityDx, opacityDy;
        // The top side, with the y axis flipped
        Line top = new Line(rotatedTopLeft[0], -rotatedTopLeft[1],
                rotatedTopRight[0], -rotatedTopRight[1]);
        // With rotation 0, both matrices are identity. In the isHorizontal branch, bounds
        // (100,100,300,200) and delta -20 give dx -20, the left corners move to x 80, and the
        // accepted width is 220.
        if (top.isHorizontal()) {
            opacityDx = delta;
            opacityDy = 0;
        } else if (top.isVertical()) {
            opacityDx = 0;
            opacityDy = delta;
        } else {
            // Figure out which quadrant the given line is in via delta-x and delta-y
            int quadrant = GeometryUtils.getQuadrant(rotatedTopLeft[0] - rotatedTopRight[0],
                    rotatedTopLeft[1] - rotatedTopRight[1]);
            double angle = GeometryUtils.getLineAngle(top, quadrant);
            // Each range reduces the angle to an acute one (the angle itself, or 180, 270 or 360
            // minus it). It then splits delta into x and y parts with cos and sin, choosing the
            // signs per range.
            if (angle < 90) {
                angle = Math.toRadians(angle);
                if (delta < 0) {
                    opacityDx = -delta * Math.cos(angle);
                    opacityDy = delta * Math.sin(angle);
                } else {
                    opacityDx = -delta * Math.cos(angle);
                    opacityDy = delta * Math.sin(angle);
                }
            } else if (angle < 180) {
                angle = Math.toRadians(180 - angle);
                if (delta < 0) {
                    opacityDx = delta * Math.cos(angle);
                    opacityDy = delta * Math.sin(angle);
                } else {
                    opacityDx = delta * Math.cos(angle);
                    opacityDy = delta * Math.sin(angle);
                }
            } else if (angle < 270) {
                angle = Math.toRadians(270 - angle);
                if (delta < 0) {
                    opacityDx = delta * Math.sin(angle);
                    opacityDy = -delta * Math.cos(angle);
                } else {
                    opacityDx = delta * Math.sin(angle);
                    opacityDy = -delta * Math.cos(angle);
                }
            } else {
                angle = Math.toRadians(360 - angle);
                if (delta < 0) {
                    opacityDx = -delta * Math.cos(angle);
                    opacityDy = -delta * Math.sin(angle);
                } else {
                    opacityDx = -delta * Math.cos(angle);
                    opacityDy = -delta * Math.sin(angle);
                }
            }
        }
        float[] tempPoints = new float[2];
        float[] tempPoints2 = new float[2];
        tempPoints[0] = rotatedTopLeft[0] + (float) opacityDx;
        tempPoints[1] = rotatedTopLeft[1] + (float) opacityDy;
        tempPoints2[0] = rotatedBottomLeft[0] + (float) opacityDx;
        tempPoints2[1] = rotatedBottomLeft[1] + (float) opacityDy;
        // The box of the shifted points is used only for its center. The four points are then
        // rotated back by -rotation about that center and boxed again to give the axis-aligned
        // candidate.
        RectF unrotated = GeometryUtils.boundsOf(tempPoints, tempPoints2, rotatedTopRight, rotatedBottomRight);
        tempMatrix.reset();
        tempMatrix.postRotate(-getRotation(), unrotated.centerX(), unrotated.centerY());
        tempMatrix.mapPoints(tempPoints);    // Top Left
        tempMatrix.mapPoints(tempPoints2);  // Bottom Left
        tempMatrix.mapPoints(rotatedTopRight);  // Top Right
        tempMatrix.mapPoints(rotatedBottomRight);  // Bottom Right
        unrotated = GeometryUtils.boundsOf(tempPoints, tempPoints2, rotatedTopRight, rotatedBottomRight);
        // A candidate narrower than scaleSmallestSize is dropped whole, leaving bounds and handles
        // as they were.
        if (unrotated.width() >= scaleSmallestSize) {
            bounds = new RectF(unrotated);
            bounds.left = Math.min(bounds.left, bounds.right);
            updateHandles();
        }
    }

    /**
     * Moves the right edge: the two right corners shift along the top side's direction, with the
     * quadrant taken from top-right minus top-left and each range's signs opposite to
     * setOpacity's. With rotation 0, in the isHorizontal branch, delta 30 moves the right edge of
     * (100,100,300,200) to 330. The same width-only check applies, and lastBounds is unchanged.
     */
    @Override
    public void setAlpha(float delta) {
        float[] topLeft = new float[]{bounds.left, bounds.top};
        float[] topRight = new float[]{bounds.right, bounds.top};
        float[] bottomLeft = new float[]{bounds.left, bounds.bottom};
        float[] bottomRight = new float[]{bounds.right, bounds.bottom};
        float[] rotatedTopLeft = new float[2];
        float[] rotatedTopRight = new float[2];
        float[] rotatedBottomLeft = new float[2];
        float[] rotatedBottomRight = new float[2];
        Matrix tempMatrix = new Matrix();
        tempMatrix.postRotate(getRotation(), bounds.centerX(), bounds.centerY());
        tempMatrix.mapPoints(rotatedTopLeft, topLeft);
        tempMatrix.mapPoints(rotatedTopRight, topRight);
        tempMatrix.mapPoints(rotatedBottomLeft, bottomLeft);
        tempMatrix.mapPoints(rotatedBottomRight, bottomRight);
        final double alphaDx, alphaDy;
        // The top side, with the y axis flipped
        Line top = new Line(rotatedTopLeft[0], -rotatedTopLeft[1],
                rotatedTopRight[0], -rotatedTopRight[1]);
        if (top.isHorizontal()) {
            alphaDx = delta;
            alphaDy = 0;
        } else if (top.isVertical()) {
            alphaDx = 0;
            alphaDy = delta;
        } else {
            // Figure out which quadrant the given line is in via delta-x and delta-y
            int quadrant = GeometryUtils.getQuadrant(rotatedTopRight[0] - rotatedTopLeft[0],
                    rotatedTopRight[1] - rotatedTopLeft[1]);
            double angle = GeometryUtils.getLineAngle(top, quadrant);
            if (angle < 90) {
                angle = Math.toRadians(angle);
                if (delta < 0) {
                    alphaDx = delta * Math.cos(angle);
                    alphaDy = -delta * Math.sin(angle);
                } else {
                    alphaDx = delta * Math.cos(angle);
                    alphaDy = -delta * Math.sin(angle);
                }
            } else if (angle < 180) {
                angle = Math.toRadians(180 - angle);
                if (delta < 0) {
                    alphaDx = -delta * Math.cos(angle);
                    alphaDy = -delta * Math.sin(angle);
                } else {
                    alphaDx = -delta * Math.cos(angle);
                    alphaDy = -delta * Math.sin(angle);
                }
            } else if (angle < 270) {
                angle = Math.toRadians(270 - angle);
                if (delta < 0) {
                    alphaDx = -delta * Math.sin(angle);
                    alphaDy = delta * Math.cos(angle);
                } else {
                    alphaDx = -delta * Math.sin(angle);
                    alphaDy = delta * Math.cos(angle);
                }
            } else {
                angle = Math.toRadians(360 - angle);
                if (delta < 0) {
                    alphaDx = delta * Math.cos(angle);
                    alphaDy = delta * Math.sin(angle);
                } else {
                    alphaDx = delta * Math.cos(angle);
                    alphaDy = delta * Math.sin(angle);
                }
            }

        }
        float[] tempPoints = new float[2];
        float[] tempPoints2 = new float[2];
        tempPoints[0] = rotatedTopRight[0] + (float) alphaDx;
        tempPoints[1] = rotatedTopRight[1] + (float) alphaDy;
        tempPoints2[0] = rotatedBottomRight[0] + (float) alphaDx;
        tempPoints2[1] = rotatedBottomRight[1] + (float) alphaDy;
        // As in setOpacity, this first box is used only for its center when rotating the points
        // back.
        RectF unrotated = GeometryUtils.boundsOf(rotatedTopLeft, rotatedBottomLeft, tempPoints, tempPoints2);
        tempMatrix.reset();
        tempMatrix.postRotate(-getRotation(), unrotated.centerX(), unrotated.centerY());
        tempMatrix.mapPoints(rotatedTopLeft);    // Top Left
        tempMatrix.mapPoints(rotatedBottomLeft);  // Bottom Left
        tempMatrix.mapPoints(tempPoints);  // Top Right
        tempMatrix.mapPoints(tempPoints2);  // Bottom Right
        unrotated = GeometryUtils.boundsOf(rotatedTopLeft, rotatedBottomLeft, tempPoints, tempPoints2);
        if (unrotated.width() >= scaleSmallestSize) {
            bounds = new RectF(unrotated);
            bounds.left = Math.min(bounds.left, bounds.right);
            updateHandles();
        }
    }

    /**
     * Moves the top edge by shifting the top left and top right corners along the direction of the
     * left side. The resulting width and height are tested against scaleSmallestSize, and lastBounds is
     * left unchanged.
     */
    @Override
    public void setShear(float delta) {
        float[] topLeft = new float[]{bounds.left, bounds.top};
        float[] topRight = new float[]{bounds.right, bounds.top};
        float[] bottomLeft = new float[]{bounds.left, bounds.bottom};
        float[] bottomRight = new float[]{bounds.right, bounds.bottom};
        float[] rotatedTopLeft = new float[2];
        float[] rotatedTopRight = new float[2];
        float[] rotatedBottomLeft = new float[2];
        float[] rotatedBottomRight = new float[2];
        Matrix tempMatrix = new Matrix();
        tempMatrix.postRotate(getRotation(), bounds.centerX(), bounds.centerY());
        tempMatrix.mapPoints(rotatedTopLeft, topLeft);
        tempMatrix.mapPoints(rotatedTopRight, topRight);
        tempMatrix.mapPoints(rotatedBottomLeft, bottomLeft);
        tempMatrix.mapPoints(rotatedBottomRight, bottomRight);
        final double dx, dy;
        // Left side, with the y axis flipped
        Line left = new Line(rotatedTopLeft[0], -rotatedTopLeft[1],
                rotatedBottomLeft[0], -rotatedBottomLeft[1]);
        // With rotation 0, in the isVertical branch, bounds (100,100,300,200) and delta 10 give dy
        // 10. The top corners move to y 110 and the height becomes 90, which is kept only if 90
        // and the width 200 both reach scaleSmallestSize.
        if (left.isHorizontal()) {
            dx = delta;
            dy = 0;
        } else if (left.isVertical()) {
            dx = 0;
            dy = delta;
        } else {
            // Figure out which quadrant the given line is in via delta-x and delta-y
            int quadrant = GeometryUtils.getQuadrant(rotatedTopLeft[0] - rotatedBottomLeft[0],
                    rotatedTopLeft[1] - rotatedBottomLeft[1]);
            double angle = GeometryUtils.getLineAngle(left, quadrant);
            if (angle < 90) {
                angle = Math.toRadians(angle);
                if (delta < 0) {
                    dx = -delta * Math.cos(angle);
                    dy = delta * Math.sin(angle);
                } else {
                    dx = -delta * Math.cos(angle);
                    dy = delta * Math.sin(angle);
                }
            } else if (angle < 180) {
                angle = Math.toRadians(180 - angle);
                if (delta < 0) {
                    dx = delta * Math.cos(angle);
                    dy = delta * Math.sin(angle);
                } else {
                    dx = delta * Math.cos(angle);
                    dy = delta * Math.sin(angle);
                }
            } else if (angle < 270) {
                angle = Math.toRadians(270 - angle);
                if (delta < 0) {
                    dx = delta * Math.sin(angle);
                    dy = -delta * Math.cos(angle);
                } else {
                    dx = delta * Math.sin(angle);
                    dy = -delta * Math.cos(angle);
                }
            } else {
                angle = Math.toRadians(360 - angle);
                if (delta < 0) {
                    dx = -delta * Math.cos(angle);
                    dy = -delta * Math.sin(angle);
                } else {
                    dx = -delta * Math.cos(angle);
                    dy = -delta * Math.sin(angle);
                }
            }
        }
        float[] tempPoints = new float[2];
        float[] tempPoints2 = new float[2];
        // Both top corners get the same offset, so the top edge stays parallel to the bottom edge
        // in rotated space.
        tempPoints[0] = rotatedTopLeft[0] + (float) dx;
        tempPoints[1] = rotatedTopLeft[1] + (float) dy;
        tempPoints2[0] = rotatedTopRight[0] + (float) dx;
        tempPoints2[1] = rotatedTopRight[1] + (float) dy;
        RectF unrotated = GeometryUtils.boundsOf(
                tempPoints, rotatedBottomLeft,
                tempPoints2, rotatedBottomRight);
        tempMatrix.reset();
        tempMatrix.postRotate(-getRotation(), unrotated.centerX(), unrotated.centerY());
        tempMatrix.mapPoints(tempPoints);
        tempMatrix.mapPoints(rotatedBottomLeft);
        tempMatrix.mapPoints(tempPoints2);
        tempMatrix.mapPoints(rotatedBottomRight);
        unrotated = GeometryUtils.boundsOf(
                tempPoints, rotatedBottomLeft,
                tempPoints2, rotatedBottomRight);
        // Unlike setOpacity and setAlpha, the height is tested too, because this move changes it.
        if (unrotated.width() >= scaleSmallestSize && unrotated.height() >= scaleSmallestSize) {
            bounds = new RectF(unrotated);
            bounds.left = Math.min(bounds.left, bounds.right);
            updateHandles();
        }
    }

    /**
     * Moves the bottom edge by shifting both bottom corners along the left side taken from bottom
     * to top, the reverse of setShear's direction. The same width and height minimum applies.
     */
    @Override
    public void setSpacing(float delta) {
        float[] topLeft = new float[]{bounds.left, bounds.top};
        float[] topRight = new float[]{bounds.right, bounds.top};
        float[] bottomLeft = new float[]{bounds.left, bounds.bottom};
        float[] bottomRight = new float[]{bounds.right, bounds.bottom};
        float[] rotatedTopLeft = new float[2];
        float[] rotatedTopRight = new float[2];
        float[] rotatedBottomLeft = new float[2];
        float[] rotatedBottomRight = new float[2];
        Matrix tempMatrix = new Matrix();
        tempMatrix.postRotate(getRotation(), bounds.centerX(), bounds.centerY());
        tempMatrix.mapPoints(rotatedTopLeft, topLeft);
        tempMatrix.mapPoints(rotatedTopRight, topRight);
        tempMatrix.mapPoints(rotatedBottomLeft, bottomLeft);
        tempMatrix.mapPoints(rotatedBottomRight, bottomRight);
        final double dx, dy;
        // Left side from bottom to top, with the y axis flipped
        Line left = new Line(rotatedBottomLeft[0], -rotatedBottomLeft[1],
                rotatedTopLeft[0], -rotatedTopLeft[1]);
        // With rotation 0, in the isVertical branch, delta 10 moves the bottom corners of
        // (100,100,300,200) to y 210, for a height of 110.
        if (left.isHorizontal()) {
            dx = delta;
            dy = 0;
        } else if (left.isVertical()) {
            dx = 0;
            dy = delta;
        } else {
            // Figure out which quadrant the given line is in via delta-x and delta-y
            int quadrant = GeometryUtils.getQuadrant(rotatedBottomLeft[0] - rotatedTopLeft[0],
                    rotatedBottomLeft[1] - rotatedTopLeft[1]);
            double angle = GeometryUtils.getLineAngle(left, quadrant);
            if (angle < 90) {
                angle = Math.toRadians(angle);
                if (delta < 0) {
                    dx = delta * Math.cos(angle);
                    dy = -delta * Math.sin(angle);
                } else {
                    dx = delta * Math.cos(angle);
                    dy = -delta * Math.sin(angle);
                }
            } else if (angle < 180) {
                angle = Math.toRadians(180 - angle);
                if (delta < 0) {
                    dx = -delta * Math.cos(angle);
                    dy = -delta * Math.sin(angle);
                } else {
                    dx = -delta * Math.cos(angle);
                    dy = -delta * Math.sin(angle);
                }
            } else if (angle < 270) {
                angle = Math.toRadians(270 - angle);
                if (delta < 0) {
                    dx = -delta * Math.sin(angle);
                    dy = delta * Math.cos(angle);
                } else {
                    dx = -delta * Math.sin(angle);
                    dy = delta * Math.cos(angle);
                }
            } else {
                angle = Math.toRadians(360 - angle);
                if (delta < 0) {
                    dx = delta * Math.cos(angle);
                    dy = delta * Math.sin(angle);
                } else {
                    dx = delta * Math.cos(angle);
                    dy = delta * Math.sin(angle);
                }
            }
        }
        float[] tempPoints = new float[2];
        float[] tempPoints2 = new float[2];
        tempPoints[0] = rotatedBottomLeft[0] + (float) dx;
        tempPoints[1] = rotatedBottomLeft[1] + (float) dy;
        tempPoints2[0] = rotatedBottomRight[0] + (float) dx;
        tempPoints2[1] = rotatedBottomRight[1] + (float) dy;
        RectF unrotated = GeometryUtils.boundsOf(
                rotatedTopLeft, tempPoints,
                rotatedTopRight, tempPoints2);
        tempMatrix.reset();
        tempMatrix.postRotate(-getRotation(), unrotated.centerX(), unrotated.centerY());
        tempMatrix.mapPoints(rotatedTopLeft);
        tempMatrix.mapPoints(tempPoints);
        tempMatrix.mapPoints(rotatedTopRight);
        tempMatrix.mapPoints(tempPoints2);
        unrotated = GeometryUtils.boundsOf(
                rotatedTopLeft, tempPoints,
                rotatedTopRight, tempPoints2);
        if (unrotated.width() >= scaleSmallestSize && unrotated.height() >= scaleSmallestSize) {
            bounds = new RectF(unrotated);
            bounds.left = Math.min(bounds.left, bounds.right);
            updateHandles();
        }
    }

    /**
     * Offsets bounds and every handle by the same amount instead of calling updateHandles, which
     * matches what updateHandles would produce, since the handles depend only on the bounds
     * positions. It then copies bounds into lastBounds.
     */
    @Override
    public void translate(float deltaX, float deltaY) {
        bounds.offset(deltaX, deltaY);
        bottomRightHandle.offset(deltaX, deltaY);
        topLeftHandle.offset(deltaX, deltaY);
        leftHandle.offset(deltaX, deltaY);
        rightHandle.offset(deltaX, deltaY);
        topHandle.offset(deltaX, deltaY);
        bottomHandle.offset(deltaX, deltaY);
        lastBounds.set(bounds);
    }

    /**
     * Replaces bounds with rect shifted back by the offsets: rect (50,60,250,160) with offsets
     * (10,20) gives (40,40,240,140). No size limit applies, and rotation and lastBounds are left
     * alone.
     */
    @Override
    public void fitToRect(RectF rect, float xOffset, float yOffset) {
        bounds.left = rect.left - xOffset;
        bounds.right = rect.right - xOffset;
        bounds.top = rect.top - yOffset;
        bounds.bottom = rect.bottom - yOffset;
        updateHandles();
    }

    /**
     * Returns the live lastBounds object rather than a copy, so a caller that changes it changes
     * the stored value. It tracks only translate and scale.
     */
    @Override
    public RectF getSelectionRect() {
        return lastBounds;
    }

    /**
     * Scales bounds about its own center: factor 2 on (100,100,300,200), centered at (200,150),
     * gives (0,50,400,250) with width 400. The result is used only if its width lies between
     * scaleSmallestSize and maxWidth. The height is not checked, and a refused factor changes
     * nothing.
     */
    @Override
    public void scale(float factor) {
        Matrix tempMatrix = new Matrix();
        tempMatrix.setScale(factor, factor, bounds.centerX(), bounds.centerY());
        RectF tempBounds = new RectF();
        tempMatrix.mapRect(tempBounds, bounds);
        if (tempBounds.width() >= scaleSmallestSize && tempBounds.width() <= maxWidth) {
            bounds = tempBounds;
            updateHandles();
            lastBounds.set(bounds);
        }
    }

    /**
     * Accumulates without wrapping, so 350 plus 20 gives 370. Bounds and handles are not touched,
     * because in this class rotation takes effect only through the matrices built from it.
     */
    @Override
    public void rotate(float degrees) {
        rotation += degrees;
    }

    @Override
    public RectF getCoverRect() {
        return null;
    }

    @Override
    public void setHidden(boolean hidden) {
        locked = hidden;
    }

    /**
     * The start flag picks which of the two limits receives distance, and the other keeps its
     * value.
     */
    @Override
    public void setGlow(boolean start, float distance) {
        if (start) {
            startLimit = distance;
        } else {
            endLimit = distance;
        }
    }

    /**
     * Its single method is called by updateBitmap after the new bitmap is stored.
     */
    public interface Callback {

        void onUpdate();
    }

    /**
     * Releases each source that is present and drops the listener. The bitmap field and the source
     * references themselves are kept.
     */
    @Override
    public void recycle() {
        // Sources are released whether or not they have loaded and report isReady().
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (frameSource != null) {
            frameSource.release();
        }
        // Dropping the listener means later bitmap updates through updateBitmap notify nobody.
        listener = null;
    }
}
