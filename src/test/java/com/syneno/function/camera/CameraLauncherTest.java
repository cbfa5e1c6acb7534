/*
 * Drives home's camera button under Robolectric and checks both launch paths. With CameraX off,
 * the system camera app is started for a result with an output Uri from the app's file provider.
 * The JPEG written to that file is then forwarded to the collage editor. With CameraX on, the
 * in-app camera activity is built from the intent home started, and a volume-up key takes the
 * shot. That picture goes back to home, its path reaches the collage editor, and it is handed to
 * the media scanner. Each test starts from a newly built home activity with permissions granted
 * and an empty start queue.
 */
package com.syneno.function.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.syneno.R;
import com.syneno.app.AppConfigStore;
import com.syneno.bean.BitmapBean;
import com.syneno.function.collage.ui.CollageActivity;
import com.syneno.ui.activity.CameraActivity;
import com.syneno.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Home's camera card (request 3): the camera it opens and the photo's way to the collage editor. */
@RunWith(RobolectricTestRunner.class)
public class CameraLauncherTest {

    /**
     * Home screen under test, rebuilt before each test so started intents and results from one
     * test never reach another.
     */
    private MainActivity home;

    @Before
    public void openHome() {
        // The permissions are granted on the application before home is built, so home sees them
        // from its first lifecycle call on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops whatever home started during its own setup, so the first getNext call in a test
        // returns what the camera button started.
        shadowOf(home).clearNextStartedActivities();
    }

    @Test
    public void withoutCameraXTheSystemCameraPhotoOpensTheCollageAndALaterInAppPictureDoesToo() throws Exception {
        // CameraX off, so the click must take the system camera branch that the assertions below
        // check.
        AppConfigStore.INSTANCE.setSupportCameraX(false);
        AgeCameraTest.installSystemCamera();

        home.findViewById(R.id.btn_fun_camera).performClick();

        // Request code 3 and the explicit package identify the system camera launch. EXTRA_OUTPUT
        // must be a file-provider Uri rather than a raw file path.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        assertEquals("com.android.camera2", started.intent.getPackage());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.syneno.fileprovider", output.getAuthority());
        // the camera app writes the photo into the file behind that Uri
        File photo = new File(CameraLauncher.INSTANCE.getLastPhotoPath());
        // A real 30 x 20 JPEG at the path the launcher remembered, so the result handler finds a
        // decodable image file there.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The system camera answers RESULT_OK with a null data intent, so the photo can only be
        // found through the remembered path. Idling the main looper runs work posted by the result
        // before the checks.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The collage intent carries BitmapBeans under "images", and the first one must name the
        // same file the camera wrote.
        Intent collage = shadowOf(home).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), collage.getComponent().getClassName());
        ArrayList<BitmapBean> images = collage.getParcelableArrayListExtra("images");
        assertEquals(photo.getAbsolutePath(), images.get(0).path);

        // later, with CameraX up, the in-app camera's picture is the one opened
        Intent picture = takeInAppPicture();

        // The in-app camera reports its file as the result's data Uri. That path, not the earlier
        // system photo's, must now be the first image.
        images = shadowOf(home).getNextStartedActivity().getParcelableArrayListExtra("images");
        assertEquals(picture.getData().getPath(), images.get(0).path);
    }

    /**
     * ShadowMediaScannerConnection records every path given to scanFile, so the check is that the
     * picture's plain file path, taken from its data Uri, is among them.
     */
    @Test
    public void theInAppCameraPictureIsScannedByItsFilePath() {
        Intent picture = takeInAppPicture();

        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(picture.getData().getPath()));
    }

    /** With CameraX up, home's camera button opens the in-app camera, whose picture home gets. */
    private Intent takeInAppPicture() {
        // CameraX on before the click, so the same button now starts CameraActivity for a result
        // instead of the system camera.
        AppConfigStore.INSTANCE.setSupportCameraX(true);
        home.findViewById(R.id.btn_fun_camera).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The camera activity is built from the exact intent home started, so it gets home's
        // extras. Idling after setup lets its start-up work finish before the shot.
        CameraActivity inApp = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A volume-up key-down takes the picture. The activity's result intent is read from its
        // shadow and delivered to home with RESULT_OK, as the framework would on return.
        inApp.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Intent picture = shadowOf(inApp).getResultIntent();
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, picture);
        shadowOf(Looper.getMainLooper()).idle();
        return picture;
    }
}
