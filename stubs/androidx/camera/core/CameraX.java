// Stand-in for CameraX (androidx.camera is not served). init fails, as CameraX does, when the
// device has no camera.
package androidx.camera.core;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.camera.camera2.Camera2AppConfig;

public final class CameraX {
    private CameraX() {
    }

    public static void init(Context context, Camera2AppConfig config) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            throw new IllegalStateException("no camera on this device");
        }
    }
}
