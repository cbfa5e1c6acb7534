// Stand-in for the private SDK class com.android.absbase.receiver.ScreenStatusBroadcastReceiver:
// listens for screen off/on and unlock while it has listeners, tells them, and rebroadcasts each
// such event inside the app under getScreenStatusAction() (the system's action in extra "action").
package com.android.absbase.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.absbase.AppContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScreenStatusBroadcastReceiver extends BroadcastReceiver {
    public interface ScreenStateListener {
        default void onReceive(Context context, Intent intent) { }

        default void onScreenOff(Context context, Intent intent) { }

        default void onScreenOn(Context context, Intent intent) { }

        default void onUserPresent(Context context, Intent intent) { }
    }

    private static ScreenStatusBroadcastReceiver instance;

    private final List<ScreenStateListener> listeners = new CopyOnWriteArrayList<>();
    private boolean registered;

    public static synchronized ScreenStatusBroadcastReceiver getInstance() {
        if (instance == null) {
            instance = new ScreenStatusBroadcastReceiver();
        }
        return instance;
    }

    public static String getScreenStatusAction() {
        return AppContext.getPackageName() + ".SCREEN_STATUS";
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    public synchronized void addListener(ScreenStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            AppContext.getContext().registerReceiver(this, filter);
            registered = true;
        }
    }

    public synchronized void removeListener(ScreenStateListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && registered) {
            AppContext.getContext().unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        for (ScreenStateListener listener : listeners) {
            listener.onReceive(context, intent);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff(context, intent);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn(context, intent);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.onUserPresent(context, intent);
            }
        }
        Intent status = new Intent(getScreenStatusAction()).putExtra("action", action);
        status.setPackage(context.getPackageName());
        context.sendBroadcast(status);
    }
}
