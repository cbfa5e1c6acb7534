/*
 * Process-wide gate that spaces out ad shows. It remembers when the last ad was shown and refuses
 * any new show for five minutes after that. It refuses every show while debug or test mode is on.
 * AdPlacement calls recordShown from its onShown callback and calls canShow before each show,
 * passing a one-slot array that receives the refusal code.
 */
package com.syneno.ads;

import com.adsdk.core.AdSwitch;
import com.adsdk.core.SdkConfig;
import com.adsdk.core.loader.AdPool;
import com.android.absbase.utils.AdUtils;

public class AdIntervalManager {
    private static volatile AdIntervalManager instance;
    private long lastShownTime = 0;
    /**
     * 5 * 60 * 1000 = 300000 ms, the minimum gap between two shows.
     */
    private long intervalMillis = 5 * 60 * 1000;
    private final boolean adsDisabled = AdUtils.isDebug() || AdSwitch.isTestMode();

    private AdIntervalManager() {
    }

    public static void createInstance() {
        instance = new AdIntervalManager();
    }

    public static AdIntervalManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    public boolean isNetworkReady() {
        return SdkConfig.getInstance().isReady();
    }

    /**
     * The three parameters are ignored; only the current time is stored. The method is
     * synchronized so the write is made under the instance lock.
     */
    public synchronized void recordShown(int adType, String adUnit, String tag) {
        lastShownTime = System.currentTimeMillis();
    }

    /**
     * When the reason array is non-null and non-empty, slot 0 is set to "ads_disabled" or
     * "in_interval" on refusal and left untouched on success.
     */
    public boolean canShow(int adType, String placement, String unit, String[] reason) {
        AdPool.logCheck(adType, "", placement, unit);
        if (adsDisabled) {
            if (reason != null && reason.length > 0) reason[0] = "ads_disabled";
            return false;
        }
        long now = System.currentTimeMillis();
        // lastShownTime starts at 0, so the first check passes. Example: shown at 1000000, checked
        // at 1200000, the gap is 200000 < 300000, so the show is refused.
        if (now - lastShownTime < intervalMillis) {
            if (reason != null && reason.length > 0) reason[0] = "in_interval";
            return false;
        }
        return true;
    }
}
