// Stand-in for the private SDK class com.android.absbase.App: the SDK's entry point. init hands
// the Application to AppContext and counts started activities, so isBackground tells whether
// any activity of the app is visible; a BaseApplication is told of each start and stop.
package com.android.absbase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.android.absbase.ui.BaseApplication;

public class App {
    private static Application application;
    private static int startedActivities;

    public static synchronized void init(final Application app) {
        AppContext.init(app);
        if (application == app) {
            return;
        }
        application = app;
        startedActivities = 0;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                if (app instanceof BaseApplication) {
                    ((BaseApplication) app).recordActivityStart(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedActivities > 0) {
                    startedActivities--;
                }
                if (app instanceof BaseApplication) {
                    ((BaseApplication) app).recordActivityStop(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

            @Override
            public void onActivityResumed(Activity activity) { }

            @Override
            public void onActivityPaused(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    public static Context getContext() {
        return AppContext.getContext();
    }

    /** True while no activity of the app is started. */
    public static boolean isBackground() {
        return startedActivities == 0;
    }
}
