package com.syneno.function.billing

import android.app.Activity
import android.content.Context
import com.android.absbase.utils.DimenUtils
import com.android.billing.compat.BillingCallbacks
import com.android.billing.compat.BillingManager
import com.android.billing.compat.bean.BillingError
import com.android.billing.compat.bean.PurchaseItem
import com.android.billing.compat.bean.SkuDetailsItem
import com.syneno.R
import com.syneno.app.AppConfigStore

/**
 * The billing service used when billing is on: it hands the work to the billing SDK's
 * BillingManager and keeps the number of owned subscriptions in AppConfigStore's pss value, which
 * BillingConfig.hasPurchaseHistory reads.
 */
class BillingServiceImpl : BillingService() {
    private val billingManager = BillingManager.getInstance()

    override val skuDetailsList: List<SkuDetailsItem>
        get() = billingManager.skuDetailsList

    /**
     * The period word of a price type ("year", "month", "week" or "day"); monthlyWord gives the
     * adjective form, e.g. "yearly".
     */
    override fun getPriceText(priceType: String, monthlyWord: Boolean): String {
        val resId = when (priceType) {
            "year" -> if (monthlyWord) R.string.iabilling_subscript_yearly else R.string.iabilling_subscript_year
            "month" -> if (monthlyWord) R.string.iabilling_subscript_monthly else R.string.iabilling_subscript_month
            "week" -> if (monthlyWord) R.string.iabilling_subscript_weekly else R.string.iabilling_subscript_week
            else -> if (monthlyWord) R.string.iabilling_subscript_daily else R.string.iabilling_subscript_day
        }
        return DimenUtils.getString(resId)
    }

    override fun purchase(activity: Activity, sku: String, scene: String) {
        billingManager.purchase(activity, sku)
    }

    /**
     * Connects; a completed purchase is recorded at once by querying the owned subscriptions again.
     */
    override fun init(context: Context) {
        billingManager.addPurchaseListener(object : BillingCallbacks.PurchaseListener {
            override fun onPurchased(purchases: MutableList<PurchaseItem>?) {
                queryPurchases(context, false)
            }

            override fun onError(error: BillingError) {
            }

            override fun onCanceled() {
            }
        })
        billingManager.init(context)
    }

    /**
     * The SDK keeps no local cache of purchases, so a restore reads the same list as a plain query.
     */
    override fun queryPurchases(context: Context, restore: Boolean) {
        AppConfigStore.setPssValue(billingManager.queryPurchases().size)
    }

    override fun addQueryListener(onQueryFinishedListener: BillingCallbacks.SkuDetailsListener) {
        billingManager.addQueryListener(onQueryFinishedListener)
    }

    override fun addPurchaseListener(listener: BillingCallbacks.PurchaseListener) {
        billingManager.addPurchaseListener(listener)
    }

    override fun addRestoreListener(listener: BillingCallbacks.ConnectListener) {
        billingManager.addRestoreListener(listener)
    }

    override fun release() {
        billingManager.release()
    }

    override fun getSkuDetails(sku: String?): SkuDetailsItem? {
        return sku?.let { billingManager.getSkuDetails(it) }
    }

    override fun refresh() {
        billingManager.refresh()
    }
}
