/*
 * Shows a photo and aged versions of it at 50, 70 or 80, picked with a four-position switch, and
 * lets the user save and share the chosen result. Aged images come from FaceDarkFilter on a worker
 * thread, are cached by path in three fields, and are then decoded and posted back to the UI
 * thread. The shared loading flag stops button updates while that work is in flight. Access
 * follows isLocked(): when billing is enabled and no purchase exists, previews are blurred, and
 * switch changes and saving open BillingActivity instead. The first switch change callback runs
 * loadInitial, which requests the age 70 result.
 */
package com.syneno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kotlin.Pair;
import com.analytics.Analytics;
import com.syneno.R;
import com.syneno.app.AppApplication;
import com.syneno.app.AppConfigStore;
import com.syneno.app.Base2Activity;
import com.syneno.billing.BillingActivity;
import com.syneno.function.billing.BillingConfig;
import com.syneno.function.camera.CameraLauncher;
import com.syneno.function.camera.engine.pixel.FaceDarkFilter;
import com.syneno.function.share.ui.ShareActivity;
import com.syneno.function.util.BitmapLoader;
import com.syneno.media.BitmapDecoder;
import com.syneno.ui.view.SwitchButton;
import com.syneno.utils.CameraUtils;
import com.syneno.utils.FileUtils;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AgeResultActivity extends Base2Activity implements View.OnClickListener {
    private TextView saveButton;
    private ImageView resultImage;
    private ImageView exitIcon;
    private TextView getButton;
    private RelativeLayout loadingLayout;
    private GPUImage gpuImage;
    private String bitmapPath;
    private ImageView cameraIcon;
    private GifImageView loadingGif;
    private ImageView lockIcon;
    private RelativeLayout lockLayout;
    private RelativeLayout topLayout;
    private LinearLayout switchLayout;
    private SwitchButton ageSwitch;
    private Bitmap filteredBitmap;
    /**
     * Cached result paths per age. A null or empty value means the result is not produced yet or
     * the last attempt failed, and either case makes loadAgeImage run the filter again.
     */
    private String ageResultPath50;
    private String ageResultPath70;
    private String ageResultPath80;
    /**
     * True while setLoading(true) is in effect; updateButtons returns early on it so it cannot
     * re-show controls that the loading overlay hid.
     */
    private boolean loading;
    /**
     * Switch position last accepted: 0 is the original, 1 is age 50, 2 is age 70 and 3 is age 80.
     * saveImage picks the cached path from it.
     */
    private int selectedPosition;
    /**
     * Set once by loadInitial; until then a switch change starts the initial load instead of being
     * handled as a selection.
     */
    private boolean initialized = false;

    /**
     * Starts the screen with the source image path and a flag saying whether it is a system path.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context launch it, and the extra keys must match
     * those read in initViews.
     */
    public static void start2(Context context, String bitmapPath, boolean isSystemPath) {
        Intent intent = new Intent(context, AgeResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_bitmap_path", bitmapPath);
        intent.putExtra("extra_is_system_path", isSystemPath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age_result);
        initViews();
    }

    private void initViews() {
        gpuImage = new GPUImage(this);
        resultImage = (ImageView) findViewById(R.id.iv_result);
        exitIcon = (ImageView) findViewById(R.id.iv_exit);
        saveButton = (TextView) findViewById(R.id.tv_save);
        lockIcon = (ImageView) findViewById(R.id.iv_lock);
        cameraIcon = (ImageView) findViewById(R.id.iv_camera);
        ageSwitch = (SwitchButton) findViewById(R.id.sw_age);
        getButton = (TextView) findViewById(R.id.tv_get);
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        lockLayout = (RelativeLayout) findViewById(R.id.rl_lock);
        switchLayout = (LinearLayout) findViewById(R.id.ll_switch);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        loadingGif = (GifImageView) findViewById(R.id.gv_loading);
        loadingLayout.setVisibility(View.GONE);

        saveButton.setOnClickListener(this);
        getButton.setOnClickListener(this);
        exitIcon.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);

        try {
            // A loop count of 0 makes the loading animation repeat endlessly; if the asset cannot
            // be opened, the error is only logged and the overlay shows no animation.
            GifDrawable gifDrawable = new GifDrawable(getAssets().open("loading.gif"));
            gifDrawable.setLoopCount(0);
            loadingGif.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        if (intent != null) {
            bitmapPath = intent.getStringExtra("extra_bitmap_path");
        }

        boolean isSystemPath = intent.getBooleanExtra("extra_is_system_path", false);
        if (isSystemPath) {
            cameraIcon.setVisibility(View.GONE);
        }

        // Shows the unmodified photo first, while no aged result exists yet.
        loadBitmap();

        // Position 2 (age 70) is preselected to match the result that loadInitial requests.
        ageSwitch.setCurrentPosition(2);
        selectedPosition = 2;
        ageSwitch.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without access, an item tap opens billing and snaps the switch back to position
                // 2; with access it re-enables changes, undoing the disable that loadInitial sets.
                if (!isLocked()) {
                    BillingActivity.start(AgeResultActivity.this, "age_camera_result");
                    ageSwitch.setCheckedPosition(2);
                } else {
                    ageSwitch.setChangeEnable(true);
                }
            }
        });
        ageSwitch.setOnChangeListener(position -> AgeResultActivity.this.onSwitchChanged(position));
    }

    /**
     * Maps the switch position to an image: 0 shows the original and hides the save button, 1
     * loads age 50, 2 loads 70, and any other value loads 80. Without access it only opens billing
     * and records position 2, leaving the shown image as it was.
     */
    private void onSwitchChanged(int position){
        if (!initialized) {
            loadInitial();
            return;
        }
        if (!isLocked()) {
            BillingActivity.start(this, "age_camera_result");
            selectedPosition = 2;
            return;
        }
        selectedPosition = position;
        if (position == 0) {
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }
        if (position == 0) {
            loadBitmap();
        } else if (position == 1) {
            loadAgeImage(50, true);
        } else if (position == 2) {
            loadAgeImage(70, true);
        } else {
            loadAgeImage(80, true);
        }
    }

    /**
     * Runs at most once. It requests the 70 result with the loading overlay already up and
     * disables switching when the user lacks access. The save button is shown either way, because
     * onClick sends a save without access to billing.
     */
    private void loadInitial(){
        if (initialized) {
            return;
        }
        initialized = true;
        if (!TextUtils.isEmpty(bitmapPath)) {
            setLoading(true);
            loadAgeImage(70, true);
        }
        if (!isLocked()) {
            ageSwitch.setChangeEnable(false);
        }
        saveButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the controls on return, e.g. from BillingActivity, so a purchase made there
        // shows the camera icon and hides the lock and get controls; an already blurred preview is
        // not reloaded here.
        if (initialized) {
            updateButtons();
        }
    }

    /**
     * Decodes the source image off the UI thread and shows it; an empty path does nothing.
     */
    private void loadBitmap() {
        try {
            if (!TextUtils.isEmpty(bitmapPath)) {
                new Thread(() -> decodeBitmap()).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void decodeBitmap() {
        Bitmap bitmap = BitmapDecoder.decode(bitmapPath, -1, -1);
        runOnUiThread(() -> showBitmap(bitmap));
    }

    private void showBitmap(Bitmap bitmap) {
        resultImage.setImageBitmap(bitmap);
    }

    /**
     * Works on a worker thread: it reuses the cached path for 50, 70 or 80, otherwise runs
     * FaceDarkFilter, whose Pair holds the result path first and a failure reason second.
     */
    private void loadAgeImage(int age, boolean show) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runOnUiThread(() -> onLoadStart());
                    String imagePath = null;
                    if (age == 50 && !TextUtils.isEmpty(ageResultPath50)) {
                        imagePath = ageResultPath50;
                    }
                    if (age == 70 && !TextUtils.isEmpty(ageResultPath70)) {
                        imagePath = ageResultPath70;
                    }
                    if (age == 80 && !TextUtils.isEmpty(ageResultPath80)) {
                        imagePath = ageResultPath80;
                    }
                    if (TextUtils.isEmpty(imagePath)) {
                        Pair<String, String> result = FaceDarkFilter.applyFaceCloud(
                                AppApplication.getInstance(), bitmapPath, age);
                        if (!TextUtils.isEmpty(result.getFirst())) {
                            imagePath = result.getFirst();
                            // Each filter attempt is tracked as age_fix with its state and the
                            // subscription banner style; a failure with an empty reason is
                            // reported as unknown.
                            Analytics.EventTracker.track("age_fix", new String[]{"state", "success", "ageBannerStyle",
                                    "" + AppConfigStore.INSTANCE.getSubscriptBannerStyle()});
                        } else {
                            String reason = result.getSecond();
                            Analytics.EventTracker.track("age_fix", new String[]{"state", "failed", "reason",
                                    TextUtils.isEmpty(reason) ? "unknown" : reason, "ageBannerStyle",
                                    "" + AppConfigStore.INSTANCE.getSubscriptBannerStyle()});
                        }
                        // The result is cached even when empty, so a failed age is retried on its
                        // next request; ages other than 50, 70 and 80 are never cached.
                        if (age == 50) {
                            ageResultPath50 = imagePath;
                        } else if (age == 70) {
                            ageResultPath70 = imagePath;
                        } else if (age == 80) {
                            ageResultPath80 = imagePath;
                        }
                    }
                    if (show && !TextUtils.isEmpty(imagePath)) {
                        // filteredBitmap is written here on the worker thread and read by
                        // onLoadSuccess on the UI thread.
                        filteredBitmap = BitmapDecoder.decode(imagePath, -1, -1);
                        // Blur the result preview until the feature is purchased
                        if (!isLocked()) {
                            gpuImage.setFilter(new GPUImageGaussianBlurFilter(7f));
                            filteredBitmap = gpuImage.getBitmapWithFilterApplied(filteredBitmap);
                        }
                        runOnUiThread(() -> onLoadSuccess());
                    } else {
                        // Reached when show is false or no path was produced: the overlay is
                        // removed and the shown image is left as it was.
                        runOnUiThread(() -> onLoadNoImage());
                    }
                } catch (Exception e) {
                    // An error only clears the overlay; updateButtons is not called, so the
                    // controls keep their earlier state.
                    runOnUiThread(() -> onLoadError());
                    e.printStackTrace();
                }
            }

            private void onLoadStart() {
                setLoading(true);
            }

            private void onLoadSuccess() {
                resultImage.setImageBitmap(filteredBitmap);
                setLoading(false);
                updateButtons();
            }

            private void onLoadNoImage() {
                setLoading(false);
                updateButtons();
            }

            private void onLoadError() {
                setLoading(false);
            }
        }).start();
    }

    /**
     * Switches between the loading overlay and the controls; the lock layout appears only when not
     * loading and isLocked() is false.
     */
    private void setLoading(boolean isLoading) {
        loading = isLoading;
        lockLayout.setVisibility((isLoading || isLocked()) ? View.GONE : View.VISIBLE);
        topLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        switchLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        loadingLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private void updateButtons() {
        if (loading) {
            return;
        }
        if (isLocked()) {
            cameraIcon.setVisibility(View.VISIBLE);
            lockLayout.setVisibility(View.GONE);
            getButton.setVisibility(View.GONE);
        } else {
            cameraIcon.setVisibility(View.GONE);
            lockLayout.setVisibility(View.VISIBLE);
            getButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_exit) {
            finish();
        } else if (view.getId() == R.id.tv_save) {
            if (isLocked()) {
                saveImage();
            } else {
                BillingActivity.start(this, "age_camera_result");
            }
        } else if (view.getId() == R.id.tv_get) {
            // Same condition as !isLocked(), billing enabled and no purchase history; otherwise
            // the tap does nothing.
            if (!BillingConfig.instance.hasPurchaseHistory() && BillingConfig.instance.isBillingEnabled()) {
                BillingActivity.start(this, "age_camera_result");
            }
        } else if (view.getId() == R.id.iv_camera) {
            CameraLauncher.INSTANCE.launchCamera(this, 1, true);
        }
    }

    /**
     * True when billing is disabled or a purchase exists, and every check in this class treats
     * true as full access. Example: billing enabled with no purchase gives false, so previews blur
     * and actions open billing.
     */
    private boolean isLocked() {
        return !BillingConfig.instance.isBillingEnabled() || BillingConfig.instance.hasPurchaseHistory();
    }

    /**
     * Decodes the cached path for selectedPosition on the calling UI thread; position 0 leaves the
     * bitmap null, which ends loading without saving. Otherwise the image is written as a
     * timestamped JPEG into the camera photo directory, and sharing starts from the scan callback.
     */
    private void saveImage() {
        try {
            setLoading(true);

            Bitmap bitmap = null;

            if (selectedPosition == 1) {
                bitmap = BitmapDecoder.decode(ageResultPath50, -1, -1);
            } else if (selectedPosition == 2) {
                bitmap = BitmapDecoder.decode(ageResultPath70, -1, -1);
            } else if (selectedPosition == 3) {
                bitmap = BitmapDecoder.decode(ageResultPath80, -1, -1);
            }

            if (bitmap == null) {
                setLoading(false);
                return;
            }

            BitmapLoader.saveBitmap(this, bitmap, CameraUtils.getPhotoDir(),
                    FileUtils.FILE_PREFIX + BitmapLoader.formatName(System.currentTimeMillis()) + ".jpg",
                    new CameraUtils.ScanCallback() {
                        @Override
                        public void onScanCompleted(String path, Uri uri, int scanType) {
                            FileUtils.scanFile(AppApplication.getInstance(), path);
                            // Finishing is posted with runOnUiThread, because setLoading and
                            // shareImage touch views.
                            runOnUiThread(() -> finishSave(path));
                        }

                        private void finishSave(String path) {
                            setLoading(false);
                            shareImage(path);
                        }
                    });
        } catch (Exception e) {
            setLoading(false);
            e.printStackTrace();
        }
    }

    /**
     * Decodes the saved file and stores it as the application's cached bitmap. It then launches
     * ShareActivity with a fingerprint made of the URI string plus the current time in
     * milliseconds.
     */
    private void shareImage(String path) {
        Bitmap bitmap = BitmapDecoder.decode(path, -1, -1);
        if (bitmap != null) {
            bitmap = BitmapLoader.resize(bitmap, 0, bitmap.getWidth(), bitmap.getHeight(), true);
            AppApplication.getInstance().setCachedBitmap(bitmap);
        }
        Uri uri = Uri.parse(path);
        String fingerprint = uri != null ? uri.toString() + System.currentTimeMillis() : "";
        ShareActivity.launch(this, uri, 1, null, fingerprint);
    }
}
