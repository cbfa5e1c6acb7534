/*
 * Connects a billing manager to a purchase screen and forwards the screen's requests to it.
 * initialize registers a connect listener, which registers a product-details listener once
 * connected, then a purchase listener, and only then calls init. Loaded products are filtered by
 * BillingConfig.discountPercent, passed to the view and logged. Purchase outcomes reach the screen
 * only through the callback from setCallback, and results that arrive before it is set are
 * dropped.
 */
package com.syneno.function.billing

import android.app.Activity
import android.content.Context
import com.analytics.Analytics
import com.android.billing.compat.BillingCallbacks
import com.android.billing.compat.bean.BillingError
import com.android.billing.compat.bean.PurchaseItem
import com.android.billing.compat.bean.SkuDetailsItem
import com.syneno.app.AppConfigStore

class BillingPresenter(private val activity: Activity, private val billView: BillingBaseLayout, private val enter: String) : BillingHelper {
    private val billingManager = BillingService.create()
    private var callback: PurchaseCallback? = null
    /**
     * Stays null until the first product load and is rebuilt on each later load.
     */
    private var skuDetailsList: MutableList<SkuDetailsItem>? = null

    override fun initialize(context: Context) {

        billingManager.addRestoreListener(object : BillingCallbacks.ConnectListener {
            override fun onConnectFailed(code: Int) {
            }

            override fun onError(error: BillingError) {
            }

            override fun onConnected() {
                billingManager.addQueryListener(object : BillingCallbacks.SkuDetailsListener {
                    override fun onError(error: BillingError) {
                    }

                    override fun onSkuDetailsEmpty() {
                    }

                    // The displayed list comes from the manager's cached skuDetailsList, while the
                    // skuList parameter is used only for the analytics event.
                    override fun onSkuDetailsLoaded(skuId: String?, skuList: MutableList<SkuDetailsItem>?) {
                        // Discount types 1 and 2 only offer products without an introductory price
                        skuDetailsList = when (BillingConfig.discountPercent) {
                            1, 2 -> {
                                val filter = billingManager.skuDetailsList.filter { it.introductoryPrice.isEmpty() }
                                filter.toMutableList()
                            }
                            else -> {
                                billingManager.skuDetailsList.toMutableList()
                            }
                        }
                        billView.setProductPrice(skuDetailsList)
                        // Flat key/value list where each product adds four entries: productId as a
                        // key with its price as the value, then a "price_currency_code" pair. For
                        // example, two products give eight entries.
                        val map = mutableListOf<String>()
                        skuList?.map {
                            map.add(it.productId)
                            map.add(it.price)
                            map.add("price_currency_code")
                            map.add(it.price_currency_code)
                        }
                        // A null or empty skuList yields the "error"/"nothing" pair, so the event
                        // is never sent without product data.
                        if (map.isEmpty()) {
                            map.add("error")
                            map.add("nothing")
                        }

                        map.addAll(listOf("ageBannerStyle", AppConfigStore.getSubscriptBannerStyle().toString()))
                        // The list is spread as varargs, and every step adds whole pairs, so it
                        // always has an even length.
                        Analytics.logEvent("inapp_billing_d", *map.toTypedArray())
                    }

                })
            }

        })

        billingManager.addPurchaseListener(object : BillingCallbacks.PurchaseListener {
            override fun onPurchased(purchases: MutableList<PurchaseItem>?) {
                // Reports only the first purchase; a null or empty list yields the text "null",
                // because Kotlin's toString on null returns that string.
                callback?.onResult(true, purchases?.firstOrNull()?.productId.toString())
            }

            override fun onError(error: BillingError) {
            }

            override fun onCanceled() {
                callback?.onResult(false, null)
            }

        })

        billingManager.init(context)
    }

    override fun getCountryCode(): String? {
        // Returns the productId of the first cached product that has an introductory price, or
        // null if none has one.
        return billingManager.skuDetailsList.toMutableList().firstOrNull { it.introductoryPrice.isNotEmpty() }?.productId
    }


    override fun setCallback(callback: PurchaseCallback) {
        this.callback = callback
    }

    override fun connect() {
        billingManager.refresh()
    }

    override fun putString(skuId: String, scene: String) {
        // The purchase flow is started before the click is logged, and the result arrives later
        // through the purchase listener.
        billingManager.purchase(activity, skuId, scene)
        Analytics.logEvent("iab_gp_show",
                "click", BillingConfig.discountPercent.toString(),
                "enter", enter, "packetName", skuId,
                "ageBannerStyle", AppConfigStore.getSubscriptBannerStyle().toString())
    }

    override fun restore() {
        // Notifies the callback only and makes no call to the manager.
        callback?.onCancel()
    }

    override fun getLanguagePeriod(sku: String, isCurrency: Boolean): String {
        return billingManager.getPriceText(sku, isCurrency)
    }

    override fun getCurrencyCode(): String? {
        return billingManager.localPrice
    }

    override fun querySkuDetails(sku: String): SkuDetailsItem? {
        return billingManager.getSkuDetails(sku)
    }

    override fun getPriceText(childId: String): String? {
        return billingManager.getChildSkuId(childId)
    }

}
