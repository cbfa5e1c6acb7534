// Stand-in for the private SDK class com.android.permissions.compat.PermissionHelper: runtime
// permissions over Android's own calls (ContextCompat.checkSelfPermission,
// ActivityCompat.requestPermissions / shouldShowRequestPermissionRationale), with a rationale
// dialog before a request and a dialog that leads to the app's system settings.
package com.android.permissions.compat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syneno.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHelper {
    public boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for {@code perms}. When the system says a rationale is due, {@code rationale} is shown
     * first; declining it reports all of {@code perms} denied to an activity that is
     * PermissionCallbacks.
     */
    public void requestPermissions(final Activity activity, String rationale, final int requestCode,
                                   final String... perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!showRationale) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> ActivityCompat.requestPermissions(activity, perms, requestCode))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (activity instanceof PermissionCallbacks) {
                        ((PermissionCallbacks) activity).onPermissionsDenied(requestCode, Arrays.asList(perms));
                    }
                })
                .show();
    }

    /** Reports the granted and the denied permissions of a result, each list when not empty. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                           PermissionCallbacks callbacks) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied);
        }
    }

    /**
     * True when one of {@code perms} is not granted and the system would show no rationale for it,
     * which after a denial means "don't ask again".
     */
    public boolean somePermissionPermanentlyDenied(Activity activity, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    /** Asks whether to open the app's system settings, and opens them on yes. */
    public void showSettingsDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_settings_title)
                .setMessage(R.string.permission_settings_message)
                .setPositiveButton(R.string.permission_settings_open, (dialog, which) -> openAppSettings(activity))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Opens the system settings page of this app. */
    public void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
