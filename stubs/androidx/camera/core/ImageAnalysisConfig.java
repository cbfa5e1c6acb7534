// Stand-in for CameraX's image analysis configuration (androidx.camera is not served): built
// with CameraX's defaults (frames of 640x480, the analyzer called on the main thread).
package androidx.camera.core;

public final class ImageAnalysisConfig {
    private ImageAnalysisConfig() {
    }

    public static final class Builder {
        public ImageAnalysisConfig build() {
            return new ImageAnalysisConfig();
        }
    }
}
