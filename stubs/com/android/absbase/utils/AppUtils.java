// Stand-in for the private SDK class com.android.absbase.utils.AppUtils: the installed package's
// version, opening a link, and the start-up check that the SDK has a usable app context.
package com.android.absbase.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUtils {
    /** Throws when there is no context or its package is not installed. */
    public static void checkEnvironment(Context context) {
        if (context == null) {
            throw new IllegalStateException("no application context");
        }
        if (packageInfo(context, context.getPackageName()) == null) {
            throw new IllegalStateException("package not installed: " + context.getPackageName());
        }
    }

    public static String getVersionName(Context context) {
        return getVersionName(context, context.getPackageName());
    }

    /** The version name of {@code packageName}, or "" when it is not installed. */
    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The app's version code, or 0 when unknown. */
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    /** Opens {@code url} in a browser. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            com.android.absbase.helper.log.ErrorLogger.log(e);
        }
    }

    private static PackageInfo packageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
