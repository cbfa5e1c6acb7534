/*
 * Shows a magnified view of the background face around a marker's landmark, cut to the shape of
 * that marker's mask bitmap. bind() decodes the marker's bitmaps and stores the provider; once
 * bound, the view takes the mask's size. Each draw paints the mask into a separate layer, then
 * draws the area of the background centred on the provider's point, using SRC_IN so only pixels
 * where the mask is opaque remain. Detaching drops the provider and recycles both bitmaps.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ZoomView extends View {
    private SignFaceProvider provider;

    private Bitmap signBitmap;
    Rect faceRect = new Rect();
    Rect srcRect = new Rect();
    private Bitmap faceBitmap;
    private final Paint paint = new Paint();
    private SignView.MarkerType signInfo;

    public ZoomView(Context context) {
        this(context, null);
    }

    public ZoomView(Context context, AttributeSet attr) {
        super(context, attr);
        // SRC_IN keeps the background only where the layer already holds mask pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (provider == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Once bound, the view is sized to the mask bitmap, not to the measure specs.
            setMeasuredDimension(faceBitmap.getWidth(), faceBitmap.getHeight());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (provider != null) {
            // The separate layer makes SRC_IN combine with the mask alone rather than with
            // whatever is already on the canvas.
            int pushToCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(faceBitmap, 0, 0, null);
            Point point = provider.getSignPoint(signInfo);
            // A rectangle the size of the mask centred on the point; with odd sizes the integer
            // halves make it one pixel smaller, e.g. width 101 gives 100.
            faceRect.set(point.x - faceBitmap.getWidth() / 2,
                    point.y - faceBitmap.getHeight() / 2,
                    point.x + faceBitmap.getWidth() / 2,
                    point.y + faceBitmap.getHeight() / 2
            );
            srcRect.set(0, 0, faceBitmap.getWidth(), faceBitmap.getHeight());

            Bitmap srcBitmap = provider.getBackgroundFace();
            // Parts outside the background are cut off, and the other rectangle is shifted by the
            // same amount: point (30,40) with a 100×100 mask gives (-20,-10,80,90), so this
            // rectangle starts at (0,0) and srcRect starts at (20,10).
            if (faceRect.left < 0) {
                srcRect.left = -faceRect.left;
                faceRect.left = 0;
            }

            if (faceRect.top < 0) {
                srcRect.top = -faceRect.top;
                faceRect.top = 0;
            }

            if (faceRect.right > srcBitmap.getWidth()) {
                srcRect.right -= (faceRect.right - srcBitmap.getWidth());
                faceRect.right = srcBitmap.getWidth();
            }
            if (faceRect.bottom > srcBitmap.getHeight()) {
                srcRect.bottom -= (faceRect.bottom - srcBitmap.getHeight());
                faceRect.bottom = srcBitmap.getHeight();
            }
            // faceRect is passed as the area read from the background and srcRect as the place it
            // is drawn in this view.
            canvas.drawBitmap(srcBitmap,
                    faceRect,
                    srcRect,
                    paint
            );
            canvas.restoreToCount(pushToCount);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        provider = null;
        faceBitmap.recycle();
        faceBitmap = null;
        signBitmap.recycle();
        signBitmap = null;
    }

    public void bind(SignView.MarkerType signInfo, SignFaceProvider provider) {
        // The decode uses the marker type's overlay and mask resource ids; faceBitmap holds the
        // mask that gives the drawing its shape and size.
        signBitmap = BitmapFactory.decodeResource(getContext().getResources(), signInfo.overlayRes);
        faceBitmap = BitmapFactory.decodeResource(getContext().getResources(), signInfo.maskRes);
        this.provider = provider;
        this.signInfo = signInfo;
    }
}
