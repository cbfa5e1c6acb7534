// Stand-in for the private SDK class com.android.absbase.ui.BaseApplication: an Application that
// starts the SDK (App.init) and is told when each of its activities starts and stops.
package com.android.absbase.ui;

import android.app.Activity;
import android.app.Application;

import com.android.absbase.App;

public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        App.init(this);
    }

    /** Called when an activity of this app starts. */
    public void recordActivityStart(Activity activity) { }

    /** Called when an activity of this app stops. */
    public void recordActivityStop(Activity activity) { }
}
