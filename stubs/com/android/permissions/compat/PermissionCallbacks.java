// Stand-in for the private SDK interface com.android.permissions.compat.PermissionCallbacks: what
// PermissionHelper.onRequestPermissionsResult tells a screen after a permission request.
package com.android.permissions.compat;

import java.util.List;

public interface PermissionCallbacks {
    void onPermissionsGranted(int requestCode, List<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);
}
