/*
 * A marker widget: a LinearLayout inflated from view_markerview that shows a sign icon, its
 * overlay, an optional label and a zoom panel whose ZoomView is bound to this view. The MarkerType
 * chosen at construction fixes the drawables and which face landmark the marker stands for. The
 * parent must implement SignFaceProvider, because the background face and sign points are
 * forwarded to it by casting getParent. setMoved animates the zoom panel in or out only when the
 * state changes, and setAngle rotates both icons together.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.function.camera.contour.ControlPoints;

public class SignView extends LinearLayout implements SignFaceProvider {

    private final ImageView markerImage;
    private final ImageView zoomImage;
    private final ZoomView zoomView;
    private final View zoomContainer;
    /**
     * Holds the negated last angle and serves as the start of the next rotation, so each turn
     * begins from the previous end state.
     */
    float rotationAngle;
    private MarkerType signType;
    /**
     * The last state passed to setMoved. The panel animates only when a new call differs from it.
     */
    private boolean isMoved;

    public SignView(Context context) {
        this(context, null);
    }

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_markerview, this);

        markerImage = (ImageView) findViewById(R.id.marker_view_iv);
        zoomImage = (ImageView) findViewById(R.id.marker_view_iv_zoom);
        ImageView loop = (ImageView) findViewById(R.id.marker_view_iv_loop);
        // signType is read from XML attributes, index 0 of the SignView styleable, default 0
        // (EYE_CENTER), which is also used when no attributes are given. The lines below dereference it.
        if (attrs != null) {
            TypedArray typedArray = context
                    .obtainStyledAttributes(attrs, R.styleable.SignView);
            signType = MarkerType.forIndex(typedArray.getInt(0, 0));
            typedArray.recycle();
        } else {
            signType = MarkerType.EYE_CENTER;
        }
        // An attribute value outside 0–3 makes forIndex throw, so the view cannot be built with
        // it.
        loop.setImageResource(signType.overlayRes);
        markerImage.setImageResource(signType.iconRes);
        zoomImage.setImageResource(signType.iconRes);
        zoomView = (ZoomView) findViewById(R.id.marker_view_zoom);
        zoomView.bind(signType, this);
        TextView text = (TextView) findViewById(R.id.marker_tv);
        if (signType.labelRes > 0) {
            text.setText(signType.labelRes);
        } else {
            // INVISIBLE rather than GONE keeps the label's space in the layout.
            text.setVisibility(INVISIBLE);
        }
        zoomContainer = findViewById(R.id.marker_zoom_container);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i);
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
    }

    @Override
    public void getHitRect(Rect outRect) {
        markerImage.getGlobalVisibleRect(outRect);
    }

    public MarkerType getType() {
        return signType;
    }

    /**
     * Combines the horizontal center of the whole view with the vertical center of the icon, in
     * this view's own coordinates. Example: a width of 120 and an icon at top 40 with height 60
     * give (60, 70).
     */
    public Point getMarkCenter() {
        return new Point(getMeasuredWidth() / 2, markerImage.getTop()
                + markerImage.getMeasuredHeight() / 2);
    }

    public void setMoved(boolean isMoved) {
        // Becoming moved shows the panel and grows it from 0 to 1 around a pivot at half its own
        // width and 0.85 of the parent's height. Becoming still shrinks it back, and fillAfter
        // holds the scale at 0, since the panel is never set GONE. A repeated call with the same
        // value only stores it.
        if ((isMoved && !this.isMoved)) {
            zoomContainer.setVisibility(VISIBLE);
            ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF,
                    0.5f, ScaleAnimation.RELATIVE_TO_PARENT, 0.85f);
            anim.setFillAfter(true);
            anim.setDuration(300);
            zoomContainer.startAnimation(anim);
        } else if (this.isMoved && !isMoved) {
            ScaleAnimation anim = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF,
                    0.5f, ScaleAnimation.RELATIVE_TO_PARENT, 0.85f);
            anim.setFillAfter(true);
            anim.setDuration(300);
            zoomContainer.startAnimation(anim);
        }
        this.isMoved = isMoved;
    }

    /**
     * Both animations are created before rotationAngle changes, so they share one start angle.
     * Example: setAngle(30) from 0 turns the icons from 0 to −30 and stores −30, and a following
     * setAngle(45) then turns them from −30 to −45.
     */
    public void setAngle(float angle) {
        markerImage.startAnimation(createRotation(angle));
        zoomImage.startAnimation(createRotation(angle));
        rotationAngle = -angle;
    }

    /**
     * Zero duration with fill-after makes the rotation apply at once and stay. The pivot is the
     * view's center.
     */
    private RotateAnimation createRotation( float angle) {
        RotateAnimation rotate = new RotateAnimation(rotationAngle, -angle, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(0);
        rotate.setFillAfter(true);
        rotate.setFillEnabled(true);
        return rotate;
    }

    @Override
    public Bitmap getBackgroundFace() {
        // Throws ClassCastException when the parent does not implement SignFaceProvider.
        return ((SignFaceProvider) getParent()).getBackgroundFace();
    }

    @Override
    public Point getSignPoint(MarkerType type) {
        return ((SignFaceProvider) getParent()).getSignPoint(type);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // zoomView is null until the constructor assigns it, so any invalidate reached before that
        // skips it.
        if (zoomView != null) {
            zoomView.invalidate();
        }
    }

    /**
     * Four fixed markers, each tying icon, mask and overlay drawables to one landmark getter on
     * ControlPoints. All four share the eye mask and overlay.
     */
    public static abstract class MarkerType {
        public final int iconRes;
        public final int labelRes;
        public final int overlayRes;
        public final int maskRes;

        MarkerType(int iconRes, int maskRes, int overlayRes) {
            labelRes = 0;
            this.iconRes = iconRes;
            this.overlayRes = overlayRes;
            this.maskRes = maskRes;
        }

        /**
         * Maps the XML attribute index: 0 gives EYE_CENTER, 1 EYE_SIDE, 2 CHIN and 3 MOUTH. Any
         * other value throws RuntimeException.
         */
        public static MarkerType forIndex(int index) {
            switch (index) {
                case 0:
                    return EYE_CENTER;
                case 1:
                    return EYE_SIDE;
                case 2:
                    return CHIN;
                case 3:
                    return MOUTH;
            }
            throw new RuntimeException("Invalid value");
        }

        public abstract Point getLandmark(ControlPoints point);

        /**
         * EYE_CENTER and EYE_SIDE use the same eye drawables and differ only in taking the left or
         * the right end point.
         */
        public static final MarkerType EYE_CENTER = new MarkerType(R.drawable.markers_eye,
                R.drawable.markers_eye_mask, R.drawable.markers_eye_overlay) {
            @Override
            public Point getLandmark(ControlPoints points) {
                return points.getLeftEndPoint();
            }
        };

        public static final MarkerType EYE_SIDE = new MarkerType(R.drawable.markers_eye,
                R.drawable.markers_eye_mask, R.drawable.markers_eye_overlay) {
            @Override
            public Point getLandmark(ControlPoints points) {
                return points.getRightEndPoint();
            }
        };

        public static final MarkerType CHIN = new MarkerType(R.drawable.markers_chin,
                R.drawable.markers_eye_mask, R.drawable.markers_eye_overlay) {
            @Override
            public Point getLandmark(ControlPoints points) {
                return points.getControlPoint();
            }
        };

        public static final MarkerType MOUTH = new MarkerType(R.drawable.markers_mouth,
                R.drawable.markers_eye_mask, R.drawable.markers_eye_overlay) {
            @Override
            public Point getLandmark(ControlPoints points) {
                return points.getMidPoint();
            }
        };
    }

}
