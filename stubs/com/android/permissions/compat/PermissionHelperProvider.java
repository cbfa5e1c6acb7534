// Stand-in for the private SDK object com.android.permissions.compat.PermissionHelperProvider:
// hands out the one PermissionHelper. Kotlin callers call getHelper directly, Java callers
// through INSTANCE.
package com.android.permissions.compat;

public final class PermissionHelperProvider {
    public static final PermissionHelperProvider INSTANCE = new PermissionHelperProvider();

    private static final PermissionHelper HELPER = new PermissionHelper();

    private PermissionHelperProvider() { }

    public static PermissionHelper getHelper() {
        return HELPER;
    }
}
