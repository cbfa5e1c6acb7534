// Stand-in for the ad SDK's wrapper around another ad.
package com.adsdk.core.ads;

public interface ISpreadAd {
    Object getAd();
}
