// Stand-in for the ad SDK's configuration. Its ads are made locally, so it needs no network and
// is always ready.
package com.adsdk.core;

public final class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public boolean isReady() {
        return true;
    }
}
