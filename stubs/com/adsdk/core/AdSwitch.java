// Stand-in for the ad SDK's switch (imported as com.adsdk.core, com.ads.core and com.sdk.core
// AdSwitch; the callers now name this one). The stand-in serves no test ads: test mode is off.
package com.adsdk.core;

public final class AdSwitch {
    private AdSwitch() {
    }

    public static boolean isTestMode() {
        return false;
    }
}
