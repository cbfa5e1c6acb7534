// Stand-in for CameraX's preview configuration (androidx.camera is not served): the size of the
// preview frames.
package androidx.camera.core;

import android.util.Size;

public final class PreviewConfig {
    private final Size targetResolution;

    public PreviewConfig(Size targetResolution) {
        this.targetResolution = targetResolution;
    }

    public Size getTargetResolution() {
        return targetResolution;
    }
}
