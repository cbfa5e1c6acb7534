// Stand-in for CameraX's Camera2 configuration (androidx.camera is not served): tells CameraX to
// drive the camera through Camera2, the only way the stand-in has.
package androidx.camera.camera2;

import android.content.Context;

public final class Camera2AppConfig {
    private Camera2AppConfig() {
    }

    public static Camera2AppConfig create(Context context) {
        return new Camera2AppConfig();
    }
}
