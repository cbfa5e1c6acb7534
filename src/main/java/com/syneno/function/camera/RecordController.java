/*
 * Singleton that turns recording requests into broadcasts: a start checks audio permission unless
 * it comes from a notification, stores the start time and sends recorder state 1, and a stop sends
 * 0. Pause changes send camera state 11 or 12, and status text goes out as a take-picture
 * broadcast with 3. State, start time and pending code are static fields shared by all callers.
 */
package com.syneno.function.camera;

import com.android.absbase.AppContext;
import com.syneno.function.camera.broadcast.RecordStateBroadCastReceive;
import com.syneno.ui.activity.PermissionRequestActivity;

public final class RecordController {
  public static final RecordController INSTANCE = new RecordController();

  /**
   * Changed only through setState; no other method here writes it.
   */
  private static int state;

  /**
   * Starts at 12 and is written only by setPendingCode.
   */
  private static int pendingCode = 12;

  /**
   * Set by startRecording after the permission check passes; a null start time stores 0.
   */
  private static long startTimeMs;

  private RecordController() {
  }


  public final int getState() {
    return state;
  }

  public final void setState(int value) {
    state = value;
  }

  // Applies the default arguments selected by the mask.
  public static void startRecording(RecordController recordController, Long startTime,
      boolean fromNotification, int index, Object obj) {
    // Bit 1 resets startTime to null and bit 2 forces fromNotification to false; index 3 therefore
    // always calls startRecording(null, false).
    if ((index & 1) != 0) {
      startTime = null;
    }

    if ((index & 2) != 0) {
      fromNotification = false;
    }

    recordController.startRecording(startTime, fromNotification);
  }

  public final void startRecording(Long startTimeMs, boolean fromNotification) {
    // A notification start skips the RECORD_AUDIO check; otherwise a missing permission opens the
    // permission screen with request 1001 and nothing is stored or broadcast.
    if (!fromNotification
        && !CameraPermissionHelper.INSTANCE.hasPermission(AppContext.getContext(),
        "android.permission.RECORD_AUDIO")) {
      PermissionRequestActivity.Launcher.start(AppContext.getContext(), 1001);
      return;
    }

    long time = startTimeMs != null ? startTimeMs  : 0;
    RecordController.startTimeMs = time;
    RecordStateBroadCastReceive.Broadcaster.sendRecorderState(1);
  }

  public final void stopRecording() {
    RecordStateBroadCastReceive.Broadcaster.sendRecorderState(0);
  }

  public final void notifyStatus(String status) {
    RecordStateBroadCastReceive.Broadcaster.sendTakePicture(status, 3);
  }

  public final void setPaused(boolean paused) {
    // Resuming sends 12 and pausing sends 11.
    if (!paused) {
      RecordStateBroadCastReceive.Broadcaster.sendCameraState(12);
    } else {
      RecordStateBroadCastReceive.Broadcaster.sendCameraState(11);
    }
  }

  public final void setPendingCode(int code) {
    pendingCode = code;
  }
}
