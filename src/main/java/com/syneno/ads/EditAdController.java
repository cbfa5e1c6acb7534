/*
 * Wraps an "image_edit" placement that uses unit "ad8". showIfAllowed loads an ad when the daily
 * cap allows it. The save and other entry points try to show the ad. A non-null task runs right
 * away when the show fails; otherwise the placement's close listener runs it after the ad closes.
 */
package com.syneno.ads;

import android.text.TextUtils;

import com.android.absbase.utils.DelayedTask;

/**
 * 编辑广告控制器
 */
public class EditAdController {

    private static final String TAG = "com.syneno.K.D";

    private final AdPlacement placement;

    public EditAdController() {
        placement = new AdPlacement("image_edit", "ad8", 0);
    }

    public void showIfAllowed() {
        if (placement.canShow(0)) {
            placement.loadAd();
        }
    }

    public boolean canShowEditComplete(DelayedTask task) {
        return placement.show(task, "editcomplete");
    }

    public void reset() {
        placement.reset();
    }

    public void handleSaveResult(int type,
                                 DelayedTask task,
                                 String editType,
                                 String... stats) {
        TextUtils.isEmpty(editType);

        // A refused show would otherwise leave the caller's continuation waiting for a close event
        // that never comes.
        if (!canShowEditComplete(task)) {
            if (task != null) {
                task.run();
            }
        }
    }

    public void showSaveAd(DelayedTask task, String editType) {
        handleSaveResult(1, task, "save", "where", editType);
    }
    public void showOtherAd(DelayedTask task) {
        handleSaveResult(2, task, "");
    }

    public void onEvent(int type) {

    }
}
