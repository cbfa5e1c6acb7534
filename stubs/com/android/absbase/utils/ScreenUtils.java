// Stand-in for the private SDK class com.android.absbase.utils.ScreenUtils: screen size and
// dp/sp conversions over the display metrics (of the given context, else of the app context),
// and the device's country, carrier and id.
package com.android.absbase.utils;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.android.absbase.AppContext;

import java.util.Locale;

public class ScreenUtils {
    private static DisplayMetrics metrics(Context context) {
        if (context == null) {
            context = AppContext.getContext();
        }
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }

    public static float dpToPxF(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(null));
    }

    private static int round(float px) {
        return (int) (px + 0.5f);
    }

    public static int dpToPx(float dp) {
        return round(dpToPxF(dp));
    }

    public static int dpToPx(Context context, float dp) {
        return round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context)));
    }

    public static int dpToPxInt(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int sp(Context context, float sp) {
        return round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)));
    }

    public static int spToPx(float sp) {
        return sp(null, sp);
    }

    public static int getScreenWidth() {
        return metrics(null).widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight() {
        return metrics(null).heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenHeightDp() {
        DisplayMetrics dm = metrics(null);
        return (int) (dm.heightPixels / dm.density);
    }

    /** The SIM's country, else the network's, else the locale's; upper case. */
    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country) && tm != null) {
            country = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country == null ? null : country.toUpperCase(Locale.US);
    }

    /** The network operator's name, or null. */
    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    /** The device's ANDROID_ID, or "" where the device has none; callers take it as non-null. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
