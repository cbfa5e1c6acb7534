// Stand-in for the billing SDK's client. It connects at once and offers the store catalogue of
// BillingCompat, but nobody can pay: a purchase flow ends cancelled, unless a test has recorded
// the SKU as owned with setOwnedForTest.
package com.android.billing.compat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billing.compat.bean.BillingError;
import com.android.billing.compat.bean.PurchaseItem;
import com.android.billing.compat.bean.SkuDetailsItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BillingManager {
    private static final BillingManager INSTANCE = new BillingManager();
    private static final Set<String> ownedSkus = new LinkedHashSet<>();

    private final List<BillingCallbacks.ConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private final List<BillingCallbacks.SkuDetailsListener> queryListeners = new CopyOnWriteArrayList<>();
    private final List<BillingCallbacks.PurchaseListener> purchaseListeners = new CopyOnWriteArrayList<>();
    private List<SkuDetailsItem> skuDetailsList = Collections.emptyList();

    private BillingManager() {
    }

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    /** For tests only: records that the user owns sku. Nothing else in the app may call it. */
    public static synchronized void setOwnedForTest(String sku) {
        ownedSkus.add(sku);
    }

    /** For tests only: forgets the SKUs setOwnedForTest recorded. */
    public static synchronized void clearOwnedForTest() {
        ownedSkus.clear();
    }

    public void addRestoreListener(BillingCallbacks.ConnectListener listener) {
        connectListeners.add(listener);
    }

    public void addQueryListener(BillingCallbacks.SkuDetailsListener listener) {
        queryListeners.add(listener);
    }

    public void addPurchaseListener(BillingCallbacks.PurchaseListener listener) {
        purchaseListeners.add(listener);
    }

    /**
     * Connects, then queries the SKU details. Like the store's client, it answers on the main
     * thread after the call has returned.
     */
    public void init(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BillingCallbacks.ConnectListener listener : connectListeners) {
                listener.onConnected();
            }
            refresh();
        });
    }

    public void refresh() {
        skuDetailsList = BillingCompat.querySkuDetails();
        for (BillingCallbacks.SkuDetailsListener listener : queryListeners) {
            if (skuDetailsList.isEmpty()) {
                listener.onSkuDetailsEmpty();
            } else {
                listener.onSkuDetailsLoaded(null, new ArrayList<>(skuDetailsList));
            }
        }
    }

    public List<SkuDetailsItem> getSkuDetailsList() {
        return skuDetailsList;
    }

    public SkuDetailsItem getSkuDetails(String sku) {
        for (SkuDetailsItem item : skuDetailsList) {
            if (item.getProductId().equals(sku)) {
                return item;
            }
        }
        return null;
    }

    public void purchase(Activity activity, String sku) {
        boolean owned;
        synchronized (BillingManager.class) {
            owned = ownedSkus.contains(sku);
        }
        for (BillingCallbacks.PurchaseListener listener : purchaseListeners) {
            if (getSkuDetails(sku) == null) {
                listener.onError(new BillingError("unknown sku " + sku));
            } else if (owned) {
                listener.onPurchased(Collections.singletonList(new PurchaseItem(sku)));
            } else {
                listener.onCanceled();
            }
        }
    }

    /** The SKUs the user owns: only those a test recorded. */
    public List<PurchaseItem> queryPurchases() {
        List<PurchaseItem> purchases = new ArrayList<>();
        synchronized (BillingManager.class) {
            for (String sku : ownedSkus) {
                purchases.add(new PurchaseItem(sku));
            }
        }
        return purchases;
    }

    public void release() {
        connectListeners.clear();
        queryListeners.clear();
        purchaseListeners.clear();
    }
}
