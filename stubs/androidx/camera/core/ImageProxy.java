// Stand-in for CameraX's camera frame (androidx.camera is not served): its planes of pixel data.
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy {
    PlaneProxy[] getPlanes();

    interface PlaneProxy {
        ByteBuffer getBuffer();
    }
}
