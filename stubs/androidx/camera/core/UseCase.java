// Stand-in for CameraX's use case (androidx.camera is not served): what CameraX.bindToLifecycle
// binds. The stand-in camera is the back camera, whose sensor sits at 90 degrees to the screen.
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

public abstract class UseCase {
    static final int SENSOR_ROTATION_DEGREES = 90;

    /** Starts this use case's output for the bound owner. */
    abstract void onBind(LifecycleOwner owner);
}
