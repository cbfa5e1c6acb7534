// Stand-in for the private SDK class com.android.absbase.AppContext (also imported as
// com.app.core.AppContext and com.remote.config.AppContext): holds the Application context that
// the app hands over at start through App.init, the SDK's main switch, the device facts and the
// record of app launches.
package com.android.absbase;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.android.absbase.utils.ProcessUtils;

public class AppContext {
    private static AppContext instance;

    private final Context context;
    private final DeviceInfo deviceInfo;
    private final LaunchRecords launchRecords;
    private boolean enabled = true;

    private AppContext(Context context) {
        this.context = context;
        this.deviceInfo = new DeviceInfo(context);
        this.launchRecords = new LaunchRecords(context);
    }

    /** Keeps the application context; the first call also records this launch. */
    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance != null && instance.context == appContext) {
            return;
        }
        instance = new AppContext(appContext);
        instance.launchRecords.record(System.currentTimeMillis());
    }

    /** Null until App.init has run. */
    public static AppContext getInstance() {
        return instance;
    }

    public static Context get() {
        return instance == null ? null : instance.context;
    }

    public static Context getContext() {
        return get();
    }

    public static String getPackageName() {
        return get().getPackageName();
    }

    public static boolean isMainProcess() {
        Context context = get();
        return context.getPackageName().equals(ProcessUtils.getProcessName(context));
    }

    public static LaunchRecords getLaunchRecords() {
        return instance.launchRecords;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public AssetManager getAssets() {
        return context.getAssets();
    }

    /** The SDK's main switch. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static class DeviceInfo {
        private final Context context;

        DeviceInfo(Context context) {
            this.context = context;
        }

        /** What the system reports as a low-RAM device. */
        public boolean isLowEnd() {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return am != null && am.isLowRamDevice();
        }
    }

    /** Times of the app's first MAX_RECORDS launches, numbered from 1. */
    public static class LaunchRecords {
        private static final int MAX_RECORDS = 10;
        private static final String COUNT_KEY = "launch_count";
        private static final String TIME_KEY = "launch_time_";
        private final SharedPreferences preferences;

        LaunchRecords(Context context) {
            preferences = context.getSharedPreferences("absbase_launch_records", Context.MODE_PRIVATE);
        }

        void record(long time) {
            int count = preferences.getInt(COUNT_KEY, 0) + 1;
            SharedPreferences.Editor editor = preferences.edit().putInt(COUNT_KEY, count);
            if (count <= MAX_RECORDS) {
                editor.putLong(TIME_KEY + count, time);
            }
            editor.apply();
        }

        /** The time of launch number {@code index}, or -1 when there is no such record. */
        public long getLaunchTime(int index) {
            return preferences.getLong(TIME_KEY + index, -1L);
        }
    }
}
