// Stand-in for CameraX (androidx.camera is not served). init fails, as CameraX does, when the
// device has no camera; bindToLifecycle starts each use case's output for the owner and keeps it
// bound until unbindAll.
package androidx.camera.core;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import androidx.camera.camera2.Camera2AppConfig;
import androidx.lifecycle.LifecycleOwner;

public final class CameraX {
    private static final List<UseCase> boundUseCases = new ArrayList<>();

    private CameraX() {
    }

    public static void init(Context context, Camera2AppConfig config) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            throw new IllegalStateException("no camera on this device");
        }
    }

    public static void bindToLifecycle(LifecycleOwner owner, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            useCase.onBind(owner);
            boundUseCases.add(useCase);
        }
    }

    public static void unbindAll() {
        boundUseCases.clear();
    }
}
