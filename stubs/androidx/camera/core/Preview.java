// Stand-in for CameraX's preview (androidx.camera is not served). The stand-in camera streams as
// soon as someone listens: the listener at once gets an output whose SurfaceTexture is sized to
// the configured resolution, with the back camera's usual sensor rotation of 90 degrees.
package androidx.camera.core;

import android.graphics.SurfaceTexture;
import android.util.Size;

public class Preview {
    private static final int SENSOR_ROTATION_DEGREES = 90;

    private final PreviewConfig config;

    public Preview(PreviewConfig config) {
        this.config = config;
    }

    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
        Size size = config.getTargetResolution();
        SurfaceTexture texture = new SurfaceTexture(0);
        texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        listener.onUpdated(new PreviewOutput(texture, size, SENSOR_ROTATION_DEGREES));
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
