/*
 * Tests the age camera's marker screen, PlaceSignsActivity, reached two ways. One is home's age
 * text through the system camera, with a photo written where CameraLauncher says. The other is
 * openMarkers, which puts the landmarks in CameraEngine and a FaceDetectBean in ExpiringCache. The
 * face search runs off the main thread, so waitFor alternates looper time and real sleeps until
 * the screen shows its result. ShadowFaceDetector stands in for the detector where a face must be
 * found. The grey photo, with no such shadow, yields the retry dialog.
 */
package com.syneno.function.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.media.FaceDetector;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.app.AppConfigStore;
import com.syneno.function.ExpiringCache;
import com.syneno.function.camera.contour.ControlPoints;
import com.syneno.function.camera.engine.CameraEngine;
import com.syneno.function.edit.ui.FaceSignLayout;
import com.syneno.function.edit.ui.PlaceSignsActivity;
import com.syneno.function.edit.ui.SignView;
import com.syneno.media.BitmapDecoder;
import com.syneno.ui.activity.AgeResultActivity;
import com.syneno.ui.activity.MainActivity;
import com.syneno.ui.fragment.FaceDetectBean;
import com.syneno.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The age camera: the face search and the markers. */
@RunWith(RobolectricTestRunner.class)
public class AgeCameraTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void homeAgeTextPhotoWithoutAFaceOffersRetryAndCancel() throws Exception {
        // With the real detector and a plain grey photo, the search finds no face and shows the
        // retry dialog.
        PlaceSignsActivity signs = Robolectric.buildActivity(PlaceSignsActivity.class, systemCameraPhoto()).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.camera_age_detect_failed_retry_tip),
                ((TextView) dialog.findViewById(R.id.btn_ok)).getText().toString());
        // Next stays hidden while no face is known.
        assertEquals(View.GONE, signs.findViewById(R.id.tvNext).getVisibility());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(shadows = ShadowFaceDetector.class)
    public void homeAgeTextPhotoWithAFaceGetsItsMarkersOnceAndSettles() throws Exception {
        PlaceSignsActivity signs = Robolectric.buildActivity(PlaceSignsActivity.class, systemCameraPhoto()).setup().get();
        // Next turns visible once the search has found the shadow's face. The extra second lets
        // any later layout passes run.
        waitFor(() -> signs.findViewById(R.id.tvNext).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        FaceSignLayout layout = signs.findViewById(R.id.marker_fml);
        // No layout is pending after that second, so placing the markers did not keep requesting
        // layouts.
        assertFalse(layout.isLayoutRequested());
        ImageView image = signs.findViewById(R.id.marker_iv);
        SignView eye = (SignView) layout.getChildAt(0);
        // The shadow's face centres at (150, 150) with eyes 60 apart, so the eye marker lands at
        // 150 - 30 = 120 across and 150 down from the image's top-left.
        assertEquals(image.getLeft() + 120, eye.getLeft() + eye.getMarkCenter().x);
        assertEquals(image.getTop() + 150, eye.getTop() + eye.getMarkCenter().y);
    }

    /** While the face search runs (here its retry), the screen is shaded around the oval that frames the face. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void faceSearchShadesTheScreenAroundTheFaceOval() throws Exception {
        PlaceSignsActivity signs = Robolectric.buildActivity(PlaceSignsActivity.class, systemCameraPhoto()).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // btn_ok is the retry button, which starts the face search again; the screenshot is taken
        // while it runs.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        View screen = signs.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // Beside the oval, the grey photo shows through the shade, darker than it is.
        assertTrue(Color.red(shot.getPixel(1, screen.getHeight() / 2)) < Color.red(Color.GRAY));
    }

    /** Home's age text with the system camera: the photo it takes, as PlaceSignsActivity gets it. */
    private Intent systemCameraPhoto() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With CameraX off, the age text goes through the system camera's capture intent instead.
        AppConfigStore.INSTANCE.setSupportCameraX(false);
        installSystemCamera();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Activities started while home was set up are cleared, so the next one read is the camera
        // intent.
        shadowOf(home).clearNextStartedActivities();

        home.findViewById(R.id.tv_age_camera).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The capture is started for result with request code 5.
        assertEquals(5, started.requestCode);
        // The photo is written to the path the launcher handed the camera, as a camera app would
        // write it, before the result comes back.
        writePhoto(CameraLauncher.INSTANCE.getLastPhotoPath(), Color.GRAY);
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        Intent placeSigns = shadowOf(home).getNextStartedActivity();
        assertEquals(PlaceSignsActivity.class.getName(), placeSigns.getComponent().getClassName());
        return placeSigns;
    }

    @Test
    public void markersSitOnTheLandmarksAndNextOpensTheAgeResultForThePhoto() throws Exception {
        String path = facePhotoWithLandmarks();
        PlaceSignsActivity signs = openMarkers(path);
        FaceSignLayout layout = signs.findViewById(R.id.marker_fml);
        ImageView image = signs.findViewById(R.id.marker_iv);
        // layout order: eye centre, eye side, mouth, chin; each icon's centre on its landmark
        int[][] expected = {{110, 150}, {190, 150}, {150, 230}, {150, 290}};
        for (int i = 0; i < expected.length; i++) {
            SignView sign = (SignView) layout.getChildAt(i);
            View icon = sign.findViewById(R.id.marker_view_iv);
            assertEquals(image.getLeft() + expected[i][0], sign.getLeft() + icon.getLeft() + icon.getWidth() / 2);
            assertEquals(image.getTop() + expected[i][1], sign.getTop() + icon.getTop() + icon.getHeight() / 2);
        }

        signs.findViewById(R.id.tvNext).performClick();
        Intent next = shadowOf(signs).getNextStartedActivity();
        assertEquals(AgeResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("extra_bitmap_path"));
    }

    /** A finger 20 px below the eye icon's centre, within a finger-sized icon, drags the marker. */
    @Test
    public void aFingerOnAMarkerOffItsCentreDragsIt() throws Exception {
        PlaceSignsActivity signs = openMarkers(facePhotoWithLandmarks());
        View icon = ((FaceSignLayout) signs.findViewById(R.id.marker_fml)).getChildAt(0).findViewById(R.id.marker_view_iv);
        int[] at = new int[2];
        icon.getLocationOnScreen(at);
        // The touch starts 20 px below the icon's centre but still on the icon.
        float x = at[0] + icon.getWidth() / 2f, y = at[1] + icon.getHeight() / 2f + 20;
        touch(signs, MotionEvent.ACTION_DOWN, x, y);
        touch(signs, MotionEvent.ACTION_MOVE, x + 15, y + 10);
        touch(signs, MotionEvent.ACTION_UP, x + 15, y + 10);
        int[] moved = new int[2];
        icon.getLocationOnScreen(moved);
        // The icon moves by exactly the finger's travel, (15, 10), with no jump to centre it under
        // the finger.
        assertEquals(at[0] + 15, moved[0]);
        assertEquals(at[1] + 10, moved[1]);
    }

    /**
     * Enters the markers as the camera's age mode does when a face is found (the engine holds the
     * landmarks, the cache the bean). AgeResultActivityTest opens the screen Next starts.
     */
    private PlaceSignsActivity openMarkers(String path) {
        // The engine's stats must already hold the landmarks, as facePhotoWithLandmarks leaves
        // them, or the bean gets other points.
        ControlPoints points = CameraEngine.getInstance(context).getStats();
        // The bean is stored under the photo path for 60 s, and the intent passes that same path
        // as the key.
        ExpiringCache.INSTANCE.put2(path, new FaceDetectBean(path, null, 0f, points), 60_000);
        Intent intent = new Intent(context, PlaceSignsActivity.class).putExtra("KEY_FACE_EXTRA", path);
        PlaceSignsActivity signs = Robolectric.buildActivity(PlaceSignsActivity.class, intent).setup().get();
        // The 200 ms of looper time lets the screen place its markers before the test reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return signs;
    }

    private static void touch(Activity activity, int action, float x, float y) {
        // Down and event times are both 0 and the meta state is 0. Idling after each event runs
        // whatever the touch posted.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The system camera app the launcher finds, and the storage its photo goes to (FileUtils.ROOT_DIR
     * was fixed in the storage of the test that first loaded it: the FileProvider's external root
     * must contain it, as it does on a device).
     */
    static void installSystemCamera() {
        // External storage is set two levels above ROOT_DIR, so that folder sits inside the
        // storage root.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(FileUtils.ROOT_DIR).getParent().getParent());
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera2";
        camera.activityInfo.name = "com.android.camera.CaptureActivity";
        // Registering this activity for ACTION_IMAGE_CAPTURE lets the launcher find a camera to
        // start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** A photo of a face in the cache, whose landmarks the engine holds; returns its path. */
    public static String facePhotoWithLandmarks() {
        Context context = RuntimeEnvironment.getApplication();
        String path = new File(context.getCacheDir(), "face.jpg").getAbsolutePath();
        writePhoto(path, Color.rgb(220, 180, 150));
        ControlPoints points = new ControlPoints();
        points.setEditDistance(80);
        points.setLeftEndPoint(new Point(110, 150));
        points.setRightEndPoint(new Point(190, 150));
        points.setMidPoint(new Point(150, 230));
        points.setControlPoint(new Point(150, 290));
        // The landmarks are stored in the engine, which openMarkers reads back through getStats.
        CameraEngine.getInstance(context).setStats(points);
        return path;
    }

    private static void writePhoto(String path, int color) {
        Bitmap photo = Bitmap.createBitmap(300, 360, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        // saveToFile must report success, or later steps would read a missing photo.
        assertTrue(BitmapDecoder.saveToFile(photo, path, 95));
    }

    /** The device's face search, native code that does not run here: one face, eyes 60 apart at (150, 150). */
    @Implements(FaceDetector.class)
    public static class ShadowFaceDetector {
        @Implementation
        protected int fft_detect(Bitmap bitmap) {
            // Reports one face found, so fft_get_face is then asked for index 0.
            return 1;
        }

        @Implementation
        protected void fft_get_face(FaceDetector.Face face, int index) {
            // The face's private fields are set by reflection, since FaceDetector.Face exposes
            // only getters.
            ReflectionHelpers.setField(face, "mMidPointX", 150f);
            ReflectionHelpers.setField(face, "mMidPointY", 150f);
            ReflectionHelpers.setField(face, "mEyesDist", 60f);
        }
    }

    /** Runs the main looper, while background work goes on, until the condition holds (10 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives background threads time to finish. The idle runs what they post
            // to the main looper.
            Thread.sleep(50);
        }
        // If the loop ran out without the condition holding, this assert fails the test.
        assertTrue(condition.getAsBoolean());
    }
}
