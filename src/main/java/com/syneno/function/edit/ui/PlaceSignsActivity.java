/*
 * Shows a face photo and lets the sign layout place markers on it from face landmarks. There are
 * two entry paths. A system photo path is decoded and fitted to the screen, a copy is saved to the
 * cache directory, and face detection runs after a delay, with the signs bound once a face is
 * found. A key into ExpiringCache instead yields an earlier FaceDetectBean, and the image and
 * markers are laid out on the first layout pass. photoPath, photoBitmap and faceInfo are shared by
 * both paths, and the Next button and onDestroy read them.
 */
package com.syneno.function.edit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.absbase.AppContext;
import com.android.absbase.helper.log.Logger;
import com.android.absbase.utils.DelayedTask;
import com.android.absbase.utils.ScreenUtils;
import com.syneno.R;
import com.syneno.app.Base2Activity;
import com.syneno.function.ExpiringCache;
import com.syneno.function.camera.contour.ControlPoints;
import com.syneno.function.camera.face.BitmapFaceTask;
import com.syneno.function.camera.face.FaceCallback;
import com.syneno.media.BitmapDecoder;
import com.syneno.ui.activity.AgeResultActivity;
import com.syneno.ui.fragment.FaceDetectBean;
import com.syneno.ui.view.AlertDialogHelper;
import com.syneno.ui.view.FaceDetectView;
import com.syneno.utils.FileUtils;

import java.io.File;
import java.util.UUID;

public class PlaceSignsActivity extends Base2Activity implements View.OnClickListener {
    private final String TAG = PlaceSignsActivity.class.getName();
    private TextView nextButton;
    private FaceDetectView faceDetectView = null;
    private Bitmap photoBitmap;
    private String photoPath;
    private ImageView markerImage;
    /**
     * Landmarks handed to signLayout.bind. They come either from the cached bean or from the
     * detection callback.
     */
    protected ControlPoints faceInfo;
    public FaceSignLayout signLayout;
    /**
     * Holds the bean's scale factor. A value above zero means photoPath names the bean's temporary
     * file, which onDestroy deletes.
     */
    private float rotation = 0;
    private String faceExtraPath;
    private boolean isSystemPhoto = false;

    /**
     * Does nothing on a null context. From an Activity it starts for a result with requestCode.
     * From any other context it starts plainly, and requestCode is dropped.
     */
    public static void startForFaceResult(Context context, String faceUrl, int requestCode) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, PlaceSignsActivity.class);
        intent.putExtra("KEY_FACE_EXTRA", faceUrl);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Passes the path under KEY_SYSTEM_PHOTO, which onCreate checks before the face-extra key.
     * This entry never starts for a result.
     */
    public static void startFromSystemPhoto(Context context, String faceUrl) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PlaceSignsActivity.class);

        intent.putExtra("KEY_SYSTEM_PHOTO", faceUrl);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placemarkers);
        nextButton = (TextView) findViewById(R.id.tvNext);

        markerImage = (ImageView) findViewById(R.id.marker_iv);
        signLayout = (FaceSignLayout) findViewById(R.id.marker_fml);

        findViewById(R.id.tvNext).setOnClickListener(this);
        findViewById(R.id.ivPlaceBack).setOnClickListener(this);

        // A system photo path takes priority. The face-extra path is tried only when this one is
        // empty.
        photoPath = getIntent().getStringExtra("KEY_SYSTEM_PHOTO");
        if (!TextUtils.isEmpty(photoPath)) {
            isSystemPhoto = true;
            // Next stays hidden until detection finds a face.
            nextButton.setVisibility(View.GONE);
            int screenHeight = ScreenUtils.getScreenHeight();
            int screenWidth = ScreenUtils.getScreenWidth();
            Bitmap originBitmap = BitmapDecoder.decode(photoPath, screenWidth, screenHeight);
            float targetWidth = screenWidth;
            float originHeight = originBitmap.getHeight();
            float originWidth = originBitmap.getWidth();
            // Fits the width first, keeping the aspect ratio, and falls back to fitting the height
            // if the result is too tall. Example on a 1080×1920 screen: a 1000×2000 bitmap gives a
            // height of 2160, which exceeds 1920, so the height becomes 1920 and the width
            // 1000×1920/2000 = 960.
            float targetHeight = targetWidth * originHeight / originWidth;
            if (targetHeight > screenHeight) {
                targetHeight = screenHeight;
                targetWidth = originWidth * targetHeight / originHeight;
            }

            // The scale factor is the width ratio, 960/1000 = 0.96 in the example above.
            photoBitmap = BitmapDecoder.scale(originBitmap, targetWidth / originWidth);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) targetWidth, (int) targetHeight);
            // Centers the image through its left and top margins. In the example these are
            // (1080−960)/2 = 60 and (1920−1920)/2 = 0.
            rlp.setMargins((int) ((screenWidth - targetWidth) / 2), (int) ((screenHeight - targetHeight) / 2), 0, 0);
            markerImage.setLayoutParams(rlp);
            markerImage.setImageBitmap(photoBitmap);
            // Returns so that the cached-bean path below does not run for a system photo.
            cropAndDetect();
            return;
        }

        restoreFromFaceExtra();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The detect view exists only if the stub was inflated, hence the null check.
        if (faceDetectView != null) {
            faceDetectView.stopDetect();
        }
        if (photoBitmap != null) {
            photoBitmap.recycle();
        }
        photoBitmap = null;
        //clear temp crop image
        if (rotation > 0 || isSystemPhoto) {
            FileUtils.delete(photoPath);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvNext) {
            // Passes the current photoPath, which for a system photo is the cache copy.
            AgeResultActivity.start2(PlaceSignsActivity.this, photoPath, isSystemPhoto);
        } else if (id == R.id.ivPlaceBack) {
            finish();
        }
    }


    /**
     * A ViewStub can be inflated only once, so the stub is inflated on first use and later calls
     * reuse the stored view.
     */
    private void showFaceDetectView(boolean vs) {
        if (faceDetectView == null) {
            ViewStub vs2 = (ViewStub) findViewById(R.id.loading_view);
            faceDetectView = (FaceDetectView) vs2.inflate();
        }
        if (vs) {
            faceDetectView.setVisibility(View.VISIBLE);
        } else {
            faceDetectView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the BitmapFaceTask result. Both outcomes stop and hide the loading view before
     * acting.
     */
    private FaceCallback detectCallback = new FaceCallback() {
        @Override
        public void onError(int i) {

            if (faceDetectView != null) {
                faceDetectView.stopDetect();
            }
            showFaceDetectView(false);

            // Retry deletes the cache file and reruns cropAndDetect, which writes a new one. Cancel
            // runs an empty handler.
            AlertDialogHelper.INSTANCE.showAlertDialog(PlaceSignsActivity.this, R.string.camera_age_detect_diolag_title_tip, R.string.amera_age_detect_diolag_tip, R.string.camera_age_detect_success_cancel_tip, R.string.camera_age_detect_failed_retry_tip, () -> {
                retryDetection();
                return null;
            }, () -> {
                cancelDetection();
                return null;
            });
        }

        private void retryDetection() {
            FileUtils.delete(photoPath);
            cropAndDetect();
        }

        @Override
        public void onFaceFound(ControlPoints controlPoints) {
            if (faceDetectView != null) {
                faceDetectView.stopDetect();
            }
            nextButton.setVisibility(View.VISIBLE);
            showFaceDetectView(false);
            faceInfo = controlPoints;
            signLayout.requestLayout();
            // Binds once, on the next layout pass: the binding asks for a layout itself.
            signLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    signLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    bindSignsOnLayout();
                }
            });
        }

        private void bindSignsOnLayout() {
            // Measures the layout with unspecified specs, letting it report the size it wants,
            // before bind receives the photo, the image view and the points.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            signLayout.measure(widthMeasureSpec, heightMeasureSpec);
            signLayout.bind(photoBitmap, markerImage, faceInfo);
            runOnUiThread(() -> requestSignLayout());
        }

        private void requestSignLayout() {
            signLayout.requestLayout();
        }

        private void cancelDetection() {

        }
    };

    private void restoreFromFaceExtra() {
        // Any exception in this block, including a failed cast of the cached value, is printed and
        // finishes the activity.
        try {
            faceExtraPath = getIntent().getStringExtra("KEY_FACE_EXTRA");
            if (TextUtils.isEmpty(faceExtraPath)) {
                // Without a key there is nothing to show, and the activity stays open with an
                // empty image.
                return;
            }

            FaceDetectBean bean = (FaceDetectBean) ExpiringCache.INSTANCE.remove(faceExtraPath);
            if (bean != null) {
                this.rotation = bean.getScaleFactor();
                // A positive value selects the bean's temporary path. Otherwise the original path
                // is used.
                if (this.rotation > 0) {
                    photoPath = bean.getTempPath();
                } else {
                    photoPath = bean.getOriginalPath();
                }
            }

            // When the bean is missing, photoPath keeps the empty value read in onCreate, so this
            // block is skipped and bean is never dereferenced.
            if (!TextUtils.isEmpty(photoPath)) {

                photoBitmap = BitmapDecoder.decode(photoPath, -1, -1);
                faceInfo = bean.getFacePoints();

                // the actual markers layout is to be updated on layout stage, once: layoutMarkers
                // changes the layout, so a listener left in place would lay out on every frame
                signLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        signLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        layoutMarkers();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Starts the loading view, writes photoBitmap at quality 100 to a freshly named file in the
     * cache directory, and replaces photoPath with that file. It then hands runDetection to
     * DelayedTask.schedule.
     */
    private void cropAndDetect() {

        showFaceDetectView(true);
        if (faceDetectView != null) {
            faceDetectView.startDetect();
        }
        // Each call makes a new UUID name, so a retry never writes to the file it just deleted.
        photoPath = AppContext.getContext().getCacheDir().getAbsolutePath() + File.separator + UUID.randomUUID().toString();
        BitmapDecoder.saveToFile(photoBitmap, photoPath, 100);
        DelayedTask.schedule(() -> runDetection(), 1000L, 1);
    }

    private void runDetection() {
        // Detection runs on the in-memory photoBitmap rather than the saved file, and the results
        // arrive through detectCallback.
        BitmapFaceTask task = new BitmapFaceTask(detectCallback);
        task.execute(photoBitmap);
    }

    /**
     * Centers the decoded bitmap at its own pixel size inside signLayout and then binds the
     * markers to it. It returns early when decoding gave no bitmap.
     */
    private void layoutMarkers() {
        if (photoBitmap == null){
            return;
        }
        int imageHeight = photoBitmap.getHeight();
        int imageWidth = photoBitmap.getWidth();

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        signLayout.measure(widthMeasureSpec, heightMeasureSpec);
        // Reads the size from the last layout rather than the measured size. Since this runs from
        // a global layout callback, those values are already set.
        int parentHeight = signLayout.getHeight();
        int parentWidth = signLayout.getWidth();

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        // Integer centering, for example: a 1080×1700 layout and a 960×1280 bitmap give left
        // (1080−960)/2 = 60 and top (1700−1280)/2 = 210. A bitmap larger than the layout gives
        // negative margins.
        int topPadding = (parentHeight - imageHeight) / 2;
        int leftPadding = (parentWidth - imageWidth) / 2;
        Logger.log(TAG, "Padding left, top: " + leftPadding + "," + topPadding);
        rlp.setMargins(leftPadding, topPadding, 0, 0);
        markerImage.setLayoutParams(rlp);
        markerImage.setImageBitmap(photoBitmap);
        signLayout.bind(photoBitmap, markerImage, faceInfo);
        // Requests one more layout of signLayout from a DelayedTask, after bind has run.
        new DelayedTask(100L, 1) {
            @Override
            public void run() {
                signLayout.requestLayout();
            }
        }.start();
    }
}
