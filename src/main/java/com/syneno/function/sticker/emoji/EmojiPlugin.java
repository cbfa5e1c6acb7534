/*
 * Provides shared zero-length arrays for callers to use as empty values, and checks whether
 * com.syneno.plugins.extra.emoji is installed with versionCode 4 or higher.
 */
package com.syneno.function.sticker.emoji;

import android.content.Context;
import android.content.pm.PackageInfo;

public class EmojiPlugin {
    public static final String[] emptyKeys = new String[0];
    public static final String[] emptyValues = new String[0];
    public static final String[] emptyNames = new String[0];
    public static final String[] emptyPaths = new String[0];
    public static final int[] emptyInts = new int[0];

    public static boolean isPluginInstalled(Context ctx) {
        boolean extraInstalled = false;
        try {
            // Any failure, such as the package not being installed, leaves the result false.
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo("com.syneno.plugins.extra.emoji", 0);
            int version = pInfo.versionCode;
            if (version >= 4) {
                extraInstalled = true;
            }
        } catch (Throwable e) {

        }
        return extraInstalled;

    }

}
