/*
 * Lays out SignView children at face landmark positions over an ImageView that displays a face
 * bitmap. bind must supply the bitmap, the image view and the control points before layoutSigns
 * places anything. Each landmark is scaled from bitmap pixels into this layout's coordinates, and
 * every child is rotated to the angle of the line between the face's two end points. Each child
 * added gets a FaceSignTouchListener that reads the bitmap and landmark points back through the
 * SignFaceProvider methods. All children must be SignView instances, because layoutSigns casts
 * them.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syneno.function.camera.contour.ControlPoints;

public class FaceSignLayout extends ViewGroup implements SignFaceProvider {
    public ControlPoints faceInfo;
    private Bitmap backgroundFace;
    private ImageView faceImageView;

    public FaceSignLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutSigns();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int cc = this.getChildCount();
        for (int i = 0; i < cc; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Does nothing until bind has supplied the image view, bitmap and face points. k and the tx/ty
     * offsets come from comparing the view's and the bitmap's aspect ratios, with tx and ty also
     * shifted by the image view's left/top and padding.
     */
    public void layoutSigns() {
        if (faceImageView == null || backgroundFace == null || faceInfo == null) {
            return;
        }
        final int cc = this.getChildCount();
        final float WV = faceImageView.getMeasuredHeight() - faceImageView.getPaddingBottom() - faceImageView.getPaddingTop();
        final float WH = faceImageView.getMeasuredWidth() - faceImageView.getPaddingLeft() - faceImageView.getPaddingRight();
        // WV holds the inner height and WH the inner width, so WHV is the view's height-to-width
        // ratio, compared with GHV, the bitmap's ratio.
        final float WHV = WV / WH;
        float k = 0f;
        int tx = 0;
        int ty = 0;
        final float GHV = ((float) backgroundFace.getHeight()) / backgroundFace.getWidth();
        if (WHV > GHV) {
            k = WV / backgroundFace.getHeight();
            float GW = backgroundFace.getWidth() * k;
            tx = -faceImageView.getLeft() - faceImageView.getPaddingLeft();
            ty = -faceImageView.getTop() - faceImageView.getPaddingTop();
            tx -= (int) ((WH - GW) / 2f);
        } else {
            k = WH / backgroundFace.getWidth();
            float GH = backgroundFace.getHeight() * k;
            tx = -faceImageView.getLeft() - faceImageView.getPaddingLeft();
            ty = -faceImageView.getTop() - faceImageView.getPaddingTop();
            ty -= (int) ((WV - GH) / 2f);
        }
        // Angle in degrees of the line from the left end point to the right end point, with y
        // negated because screen y grows downward; a right point higher on screen gives a positive
        // angle.
        float angle = (float) (Math.atan2(faceInfo.getLeftEndPoint().y - faceInfo.getRightEndPoint().y, faceInfo.getRightEndPoint().x - faceInfo.getLeftEndPoint().x) * 180f / Math.PI);

        for (int i = 0; i < cc; ++i) {
            SignView child = (SignView) getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.setAngle(angle);
            Point point = child.getType().getLandmark(faceInfo);
            // The landmark is scaled by k and shifted by the offsets, and the child is then placed
            // so that its mark center, not its top-left corner, lands on that point.
            int left = (int) (point.x * k) - tx;
            int top = (int) (point.y * k) - ty;
            Point center = child.getMarkCenter();
            child.layout(left - center.x, top - center.y, left - center.x + child.getMeasuredWidth(), top - center.y + child.getMeasuredHeight());
        }
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);
        // Every child, however it is added, gets a touch listener tied to this layout as its face
        // provider.
        child.setOnTouchListener(new FaceSignTouchListener(this));
    }

    @Override
    public Bitmap getBackgroundFace() {
        return backgroundFace;
    }

    public void bind(Bitmap bitmap, ImageView imageView, ControlPoints faceInfo) {
        this.backgroundFace = bitmap;
        this.faceImageView = imageView;
        this.faceInfo = faceInfo;
    }

    @Override
    public Point getSignPoint(SignView.MarkerType type) {
        // Points come straight from faceInfo in bitmap coordinates, unscaled, and depend on bind
        // having been called.
        return type.getLandmark(faceInfo);
    }
}
