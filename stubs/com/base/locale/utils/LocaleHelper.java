// Stand-in for the private SDK class com.base.locale.utils.LocaleHelper: the device's locale as
// text, such as "en_US".
package com.base.locale.utils;

import java.util.Locale;

public class LocaleHelper {
    public static String getLocale() {
        return Locale.getDefault().toString();
    }
}
