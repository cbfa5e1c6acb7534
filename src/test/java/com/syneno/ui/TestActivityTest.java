/*
 * Checks that TestActivity asks for storage permission when it starts and sets up its screen once
 * permission is granted. A fake GLES 2 device configuration is installed first. The permission
 * result is then delivered by hand, as the system dialog would deliver it.
 */
package com.syneno.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.syneno.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void grantingStorageInTheDialogSetsUpTheScreen() {
        // A device with OpenGL ES 2, which GPUImageView requires.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means OpenGL ES
        // 2.0.
        gles2.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        // The configuration must be set before the activity is built, since any GLES check made
        // during creation reads it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        // Setup made the activity request permission; the request code and names are reused so the
        // result matches that request.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // The grant is recorded in the shadow before the result is delivered, so a later
        // permission check agrees with the result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests itself, so the callback is invoked
        // directly.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // A click listener on gpu_image_view is the sign that the post-permission setup ran.
        assertTrue(controller.get().findViewById(R.id.gpu_image_view).hasOnClickListeners());
    }
}
