// Stand-in for the private SDK class com.sdk.core.rate.InstallChecker (also imported as
// com.common.base.helper.InstallChecker): the rate dialog (five stars) with its records kept in
// SharedPreferences, and whether a package is installed. The dialog shows at most SHOW_LIMIT
// times in all. No remote rate config is served here, so getRateConfig answers its defaults:
// rating on, ratings go to the store.
package com.sdk.core.rate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.RatingBar;

import com.android.absbase.AppContext;
import com.syneno.R;

public class InstallChecker {
    public interface Callback {
        /** True when the click on the rate button was handled. */
        boolean onRateClicked();

        boolean onDismissed();

        /** True when the rating was handled; otherwise the store page opens. */
        boolean onRated(int rate);
    }

    /** The remote rate config: whether rating is on and whether ratings lead to feedback. */
    public static class RateConfig {
        private final boolean rateEnabled;
        private final boolean goFeedback;

        public RateConfig(boolean rateEnabled, boolean goFeedback) {
            this.rateEnabled = rateEnabled;
            this.goFeedback = goFeedback;
        }

        public boolean isRateEnabled() {
            return rateEnabled;
        }

        public boolean shouldGoFeedback() {
            return goFeedback;
        }
    }

    public static final InstallChecker checker = new InstallChecker();

    private static final int SHOW_LIMIT = 3;
    private static final String SHOWN_COUNT_KEY = "rate_shown_count";
    private static final String CLICK_TIME_KEY = "rate_click_time";
    private static final String CLICK_YES_KEY = "_rate_click_yes";

    private static Context pendingContext;
    private static String pendingPackage;
    private static Callback pendingCallback;

    private static SharedPreferences preferences() {
        return AppContext.getContext().getSharedPreferences("rate_checker", Context.MODE_PRIVATE);
    }

    private static final RateConfig DEFAULT_CONFIG = new RateConfig(true, false);

    public static RateConfig getRateConfig() {
        return DEFAULT_CONFIG;
    }

    public static String getString(int resId) {
        return AppContext.getContext().getString(resId);
    }

    /** How many more times the rate dialog may show. */
    public static int getShowLimit() {
        return Math.max(0, SHOW_LIMIT - preferences().getInt(SHOWN_COUNT_KEY, 0));
    }

    /** When a button of the rate dialog was last clicked; 0 when never. */
    public static long getClickTime() {
        return preferences().getLong(CLICK_TIME_KEY, 0L);
    }

    /** Whether the rate button was clicked in the dialog for {@code packageName}. */
    public static boolean isClickYes(String packageName) {
        return preferences().getBoolean(packageName + CLICK_YES_KEY, false);
    }

    /** The version name of an installed package, or null. */
    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Sets what the next show() shows: the dialog for {@code packageName} on {@code context}. */
    public static void prepare(Context context, String packageName, Callback callback) {
        pendingContext = context;
        pendingPackage = packageName;
        pendingCallback = callback;
    }

    /** Shows the prepared rate dialog, and counts it. */
    public static void show() {
        final Context context = pendingContext;
        final String packageName = pendingPackage;
        final Callback callback = pendingCallback;
        if (context == null) {
            return;
        }
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_checker_title)
                .setView(ratingBar)
                .setPositiveButton(R.string.rate_checker_rate, (dialog, which) -> {
                    preferences().edit().putLong(CLICK_TIME_KEY, System.currentTimeMillis())
                            .putBoolean(packageName + CLICK_YES_KEY, true).apply();
                    if (callback != null && callback.onRateClicked()) {
                        return;
                    }
                    if (callback == null || !callback.onRated((int) ratingBar.getRating())) {
                        RateActions.goToMarket(context);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    preferences().edit().putLong(CLICK_TIME_KEY, System.currentTimeMillis()).apply();
                    dialog.cancel();
                })
                .setOnCancelListener(dialog -> {
                    if (callback != null) {
                        callback.onDismissed();
                    }
                })
                .show();
        SharedPreferences prefs = preferences();
        prefs.edit().putInt(SHOWN_COUNT_KEY, prefs.getInt(SHOWN_COUNT_KEY, 0) + 1).apply();
    }

    /** Whether {@code packageName} is installed on the device. */
    public boolean isInstalled(String packageName) {
        try {
            AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
