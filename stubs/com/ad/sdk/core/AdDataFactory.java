// Stand-in for the ad SDK's factory of ad row data: pairs a loaded ad with the list item it is
// shown for, which an ad view holder binds.
package com.ad.sdk.core;

public final class AdDataFactory {
    private AdDataFactory() {
    }

    public static AdData create(Object ad, Object itemData) {
        return new AdData(ad, itemData);
    }

    public static final class AdData {
        private final Object ad;
        private final Object itemData;

        AdData(Object ad, Object itemData) {
            this.ad = ad;
            this.itemData = itemData;
        }

        public Object getAd() {
            return ad;
        }

        public Object getItemData() {
            return itemData;
        }
    }
}
