// Stand-in for the remote config SDK's user facts: a user is new during the day after the app's
// first recorded launch (or when no launch is recorded yet).
package com.remote.sdk;

import android.text.format.DateUtils;

import com.android.absbase.AppContext;

public final class UserInfo {
    private static final UserInfo INSTANCE = new UserInfo();

    private UserInfo() {
    }

    public static UserInfo getInstance() {
        return INSTANCE;
    }

    public boolean isNewUser() {
        if (AppContext.getInstance() == null) {
            return true;
        }
        long firstLaunch = AppContext.getLaunchRecords().getLaunchTime(1);
        return firstLaunch < 0 || System.currentTimeMillis() - firstLaunch < DateUtils.DAY_IN_MILLIS;
    }
}
