package com.syneno.function.gallery.ui.ad;

import com.syneno.ads.AdLoader;
import com.syneno.ads.AdRuleList;
import com.syneno.ui.flow.ad.FlowAdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads of a flow list (the gallery's): loads one ad unit for a scene and hands out one
 * FlowAdItem per placing rule ("5,2:1" and so on, see AdRuleList).
 */
public class FlowAdManager {
    private final AdLoader adLoader;
    private final String rules;
    private final List<FlowAdItem> items = new ArrayList<>();

    private FlowAdManager(String showScene, String adUnitId, String rules, int adType) {
        this.rules = rules;
        this.adLoader = AdLoader.create(showScene, adUnitId, adType);
    }

    /** Creates the manager and starts loading its ad unit. */
    public static FlowAdManager create(String showScene, String adUnitId, String rules, int adType) {
        final FlowAdManager manager = new FlowAdManager(showScene, adUnitId, rules, adType);
        manager.adLoader.setListener(new AdLoader.AdLoadListener() {
            @Override
            public void onLoaded(String message) {
                for (FlowAdItem item : manager.items) {
                    item.onAdLoaded();
                }
            }
        });
        manager.adLoader.load();
        return manager;
    }

    public boolean isReady() {
        return adLoader.hasAd();
    }

    /** One item per rule, all showing the loaded ad. */
    public List<FlowAdItem> getAds() {
        items.clear();
        for (AdRuleList.Rule rule : AdRuleList.parse(rules).getRules()) {
            items.add(new FlowAdItem(adLoader.getAdId(), rule));
        }
        return new ArrayList<>(items);
    }

    public void release() {
        adLoader.setListener(null);
        adLoader.destroy();
        items.clear();
    }
}
