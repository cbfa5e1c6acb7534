/*
 * Drives the in-app camera end to end under Robolectric. Home's camera card starts CameraActivity
 * for a result, a simulated shutter tap writes a picture file and finishes the camera with
 * RESULT_OK, and replaying that result into home starts the collage screen. The steps must run in
 * this order because each stage reads the Intent or result the one before it produced.
 */
package com.syneno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syneno.R;
import com.syneno.app.AppConfigStore;
import com.syneno.function.collage.ui.CollageActivity;
import com.syneno.ui.fragment.CameraFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void cameraCardOpensTheInAppCameraWhoseShutterTapBringsAPictureBackToTheCollage() {
        // All four permissions are granted up front so the camera card starts the camera.
        // MainActivityTest shows the card starts nothing while storage and camera permissions are
        // missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        // Sets the CameraX support flag in the shared config store before home is built.
        AppConfigStore.INSTANCE.setSupportCameraX(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_fun_camera).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The test expects request code 3 for the normal camera, while the age camera uses 5.
        assertEquals(3, started.requestCode);

        // Building from started.intent hands home's extras to the camera screen.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        // Runs queued main-thread work so the fragment transaction has committed before the lookup
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.getSupportFragmentManager().findFragmentByTag("camera_tag") instanceof CameraFragment);
        View shutter = camera.findViewById(R.id.take_picture);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form a tap, not a hold.
        // TakePictureViewTest shows that a hold past the long-press timeout starts recording
        // instead.
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // One second of simulated time lets the capture, the result and the finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ShadowActivity shadow = shadowOf(camera);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // The result Uri's path must name a non-empty file, proving a picture was actually
        // written.
        assertTrue(new File(result.getData().getPath()).length() > 0);
        assertTrue(camera.isFinishing());

        // Replays the camera's result into home under the same request, which is what makes home
        // open the collage.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result);
        Intent collage = shadowOf(home).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), collage.getComponent().getClassName());
    }
}
