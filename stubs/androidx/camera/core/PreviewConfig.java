// Stand-in for CameraX's preview configuration (androidx.camera is not served): the size of the
// preview frames, set through its Builder.
package androidx.camera.core;

import android.util.Size;

public final class PreviewConfig {
    private final Size targetResolution;

    private PreviewConfig(Size targetResolution) {
        this.targetResolution = targetResolution;
    }

    public Size getTargetResolution() {
        return targetResolution;
    }

    public static final class Builder {
        private Size targetResolution;

        public Builder setTargetResolution(Size targetResolution) {
            this.targetResolution = targetResolution;
            return this;
        }

        public PreviewConfig build() {
            return new PreviewConfig(targetResolution);
        }
    }
}
