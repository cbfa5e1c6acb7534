/*
 * BillingService is a do-nothing base: its getters return an empty list or null, its lookups
 * return null or "", and its actions do nothing. create returns a BillingServiceImpl only when
 * AppConfigStore.isSbDkkekfEnabled() is false and BillingConfig.isBillingEnabled is true. In every
 * other case it returns this inert base.
 */
package com.syneno.function.billing

import android.app.Activity
import android.content.Context
import com.android.billing.compat.BillingCallbacks
import com.android.billing.compat.bean.SkuDetailsItem
import com.syneno.app.AppConfigStore

open class BillingService {
    /**
     * A new empty list is built on each read.
     */
    open val skuDetailsList: List<SkuDetailsItem>
        get() = ArrayList()

    open val localPrice: String?
        get() = null

    open fun getChildSkuId(childId: String): String? {
        return null
    }

    open fun getPriceText(priceType: String, monthlyWord: Boolean): String {
        return ""
    }

    open fun purchase(activity: Activity, sku: String, scene: String) {}
    open fun init(context: Context) {}
    open fun queryPurchases(context: Context, restore: Boolean) {}
    open fun addQueryListener(onQueryFinishedListener: BillingCallbacks.SkuDetailsListener) {}
    open fun addPurchaseListener(listener: BillingCallbacks.PurchaseListener) {}
    open fun addRestoreListener(listener: BillingCallbacks.ConnectListener) {}
    open fun release() {}

    open fun getSkuDetails(sku: String?): SkuDetailsItem? {
        return null
    }

    open fun refresh() {}

    companion object {
        fun create(): BillingService {
            return if (!AppConfigStore.isSbDkkekfEnabled() && BillingConfig.isBillingEnabled) {
                BillingServiceImpl()
            } else BillingService()
        }
    }
}
