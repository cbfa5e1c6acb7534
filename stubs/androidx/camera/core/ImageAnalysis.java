// Stand-in for CameraX's image analysis (androidx.camera is not served). Once bound, the stand-in
// camera hands the analyzer a frame 30 times a second on the main thread while the owner is
// started, and stops when the owner is destroyed. It has no sensor, so its frames are dark: plane
// 0 holds a luminance (Y) of 0 for each of the 640x480 pixels.
package androidx.camera.core;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.nio.ByteBuffer;

public final class ImageAnalysis extends UseCase {
    private static final long FRAME_INTERVAL_MS = 1000 / 30;

    private Analyzer analyzer;

    public ImageAnalysis(ImageAnalysisConfig config) {
    }

    public void setAnalyzer(Analyzer analyzer) {
        this.analyzer = analyzer;
    }

    @Override
    void onBind(final LifecycleOwner owner) {
        final ByteBuffer luma = ByteBuffer.allocate(640 * 480);
        final ImageProxy.PlaneProxy[] planes = {() -> luma};
        final ImageProxy frame = () -> planes;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Lifecycle.State state = owner.getLifecycle().getCurrentState();
                if (state == Lifecycle.State.DESTROYED) {
                    return;
                }
                if (analyzer != null && state.isAtLeast(Lifecycle.State.STARTED)) {
                    luma.rewind();
                    analyzer.analyze(frame, SENSOR_ROTATION_DEGREES);
                }
                handler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        });
    }

    public interface Analyzer {
        void analyze(ImageProxy image, int rotationDegrees);
    }
}
