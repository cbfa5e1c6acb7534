// Stand-in for CameraX's image analysis (androidx.camera is not served): the analyzer that gets
// camera frames.
package androidx.camera.core;

public final class ImageAnalysis {
    private ImageAnalysis() {
    }

    public interface Analyzer {
        void analyze(ImageProxy image, int rotationDegrees);
    }
}
