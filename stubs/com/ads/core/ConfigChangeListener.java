// Stand-in for the ad SDK's listener for ad configuration changes.
package com.ads.core;

public interface ConfigChangeListener {
    void onConfigChanged(String key, Integer value);
}
