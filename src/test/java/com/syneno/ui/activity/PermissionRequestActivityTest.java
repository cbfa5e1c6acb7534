/*
 * Checks that starting a recording without microphone permission goes through
 * PermissionRequestActivity. startRecording launches that screen instead of recording, and the
 * screen asks for RECORD_AUDIO. Once the permission is held, whether granted in the callback or
 * before the screen opens, the recorder broadcasts state 1 and the screen finishes.
 * recorderStates() registers its listener before each recording starts, so every broadcast state
 * is captured in order.
 */
package com.syneno.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.syneno.function.camera.RecordController;
import com.syneno.function.camera.broadcast.RecordStateBroadCastReceive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestActivityTest {

    @Test
    public void recordingWithoutTheMicrophoneAsksForItThenStarts() {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> recorderStates = recorderStates(app);
        String[] audio = {Manifest.permission.RECORD_AUDIO};

        RecordController.INSTANCE.startRecording(1000L, false);
        // Nothing is recorded yet; the Intent started on the application targets the permission
        // screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), intent.getComponent().getClassName());
        PermissionRequestActivity activity = Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup().get();
        assertArrayEquals(audio, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // No state is broadcast while the permission is pending.
        assertTrue(recorderStates.isEmpty());

        // The shadow grant comes before the callback so any permission check inside the callback
        // sees it held.
        shadowOf(app).grantPermissions(audio);
        // Hands request code 2 and a granted result straight to the activity, as the system would
        // after its dialog.
        activity.onRequestPermissionsResult(2, audio, new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling runs posted broadcast work before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one state, 1, is broadcast.
        assertEquals(List.of(1), recorderStates);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void microphoneGrantedBeforeTheScreenOpensStartsRecordingAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> recorderStates = recorderStates(app);

        RecordController.INSTANCE.startRecording(1000L, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The grant lands after the Intent is captured but before the activity is built, so setup
        // already finds the permission held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionRequestActivity activity = Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), recorderStates);
        assertTrue(activity.isFinishing());
    }

    /** The recorder states that the app broadcasts from now on, in order. */
    private static List<Integer> recorderStates(Application app) {
        List<Integer> recorderStates = new ArrayList<>();
        // Registers on the application so broadcasts sent from RecordController reach it. Only
        // onRecorderStateChanged records anything; the other callbacks ignore their events.
        RecordStateBroadCastReceive.Broadcaster.register(app, new RecordStateBroadCastReceive() {
            @Override public void onOrientationChanged() { }
            @Override public void onRecorderStateChanged(int state) { recorderStates.add(state); }
            @Override public void onTakePicture(Intent intent) { }
            @Override public void onCountDownTime(String time) { }
            @Override public void onCameraStateChanged(int state) { }
        });
        return recorderStates;
    }
}
