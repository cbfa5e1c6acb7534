/*
 * A content provider that serves no data and exists for its onCreate hook, which initializes
 * CameraX with the Camera2 configuration on API 21 and above. If that initialization throws, the
 * exception is logged and the app config is marked as not supporting CameraX. Every data method
 * returns 0 or null.
 */
package com.syneno.function.camera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.camera.camera2.Camera2AppConfig;
import androidx.camera.core.CameraX;

import com.android.absbase.helper.log.Logger;
import com.syneno.app.AppConfigStore;

public final class Camera2Initializer extends ContentProvider {
    @Override
    public int delete(Uri uri, String s, String[] strs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        String tag = "Camera2Initializer";
        Log.d(tag, "CameraX initializing with Camera2 ...");
        try {
            // Below API 21 nothing is initialized and the CameraX support flag is left as it was.
            if (Build.VERSION.SDK_INT >= 21) {
                CameraX.init(getContext(), Camera2AppConfig.create(getContext()));
            }
        } catch (Exception e) {
            Logger.logException(e);
            // Setting the flag has its own try, so a failure there is only logged and onCreate
            // still returns.
            try {
                AppConfigStore.INSTANCE.setSupportCameraX(false);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        // Returns false on every path, whether or not initialization succeeded.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s,
            String[] strings1, String s1) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues,
            String s, String[] strings) {
        return 0;
    }
}
