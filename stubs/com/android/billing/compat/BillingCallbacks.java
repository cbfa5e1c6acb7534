// Stand-in for the billing SDK's callbacks.
package com.android.billing.compat;

import com.android.billing.compat.bean.BillingError;
import com.android.billing.compat.bean.PurchaseItem;
import com.android.billing.compat.bean.SkuDetailsItem;

import java.util.List;

public interface BillingCallbacks {
    interface ConnectListener {
        void onConnected();

        void onConnectFailed(int code);

        void onError(BillingError error);
    }

    interface SkuDetailsListener {
        void onSkuDetailsLoaded(String skuId, List<SkuDetailsItem> skuList);

        void onSkuDetailsEmpty();

        void onError(BillingError error);
    }

    interface PurchaseListener {
        void onPurchased(List<PurchaseItem> purchases);

        void onError(BillingError error);

        void onCanceled();
    }
}
