// Stand-in for CameraX's preview (androidx.camera is not served). Once bound, the stand-in camera
// streams: the listener gets an output whose SurfaceTexture is sized to the configured
// resolution, with the sensor's rotation.
package androidx.camera.core;

import android.graphics.SurfaceTexture;
import android.util.Size;

import androidx.lifecycle.LifecycleOwner;

public class Preview extends UseCase {
    private final PreviewConfig config;
    private OnPreviewOutputUpdateListener listener;

    public Preview(PreviewConfig config) {
        this.config = config;
    }

    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    void onBind(LifecycleOwner owner) {
        // Here the texture is exactly the target resolution, and an unset one is null and throws.
        // CameraX instead treats the target as a hint and picks a supported size near it.
        Size size = config.getTargetResolution();
        SurfaceTexture texture = new SurfaceTexture(0);
        texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        if (listener != null) {
            listener.onUpdated(new PreviewOutput(texture, size, SENSOR_ROTATION_DEGREES));
        }
    }

    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    public static final class PreviewOutput {
        private final SurfaceTexture surfaceTexture;
        private final Size textureSize;
        private final int rotationDegrees;

        PreviewOutput(SurfaceTexture surfaceTexture, Size textureSize, int rotationDegrees) {
            this.surfaceTexture = surfaceTexture;
            this.textureSize = textureSize;
            this.rotationDegrees = rotationDegrees;
        }

        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }

        public Size getTextureSize() {
            return textureSize;
        }

        public int getRotationDegrees() {
            return rotationDegrees;
        }
    }
}
