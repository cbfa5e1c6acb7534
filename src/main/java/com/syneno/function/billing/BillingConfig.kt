/*
 * Keeps the app's subscription settings in one singleton: product ids, display prices,
 * discount-notice products and values that remote config can change. The init block fills in
 * defaults, builds the sku list and three discount ladders, and registers for config ids 10 and
 * 100 unless the AppConfigStore flag is set. checkKeepAlive runs only in the main process or a
 * "keep_alive_remote" process; it pushes the key, skus and ladders to BillingCompat and then calls
 * onConfigUpdated. onConfigUpdated picks a remote variant, by saved tag or else by weight, copies
 * its values over the defaults and patches ladder products in place; getSceneConfig makes the same
 * kind of pick per scene and caches it until the next update.
 */
package com.syneno.function.billing

import android.text.TextUtils
import com.remote.sdk.TextResolver
import com.remote.sdk.UserInfo
import com.remote.sdk.abtest.WeightPicker
import com.remote.sdk.config.ConfigRegistry
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.ProcessUtils
import com.android.absbase.utils.TimeUtils
import com.android.billing.compat.BillingCompat
import com.android.billing.compat.notice.mode.DiscountProduct
import com.syneno.R
import com.syneno.app.AppConfigStore
import com.syneno.billing.BillingActivity
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Random
import java.util.concurrent.ConcurrentLinkedQueue

object BillingConfig : ConfigRegistry.Listener {
    @JvmField
    val instance = this

    var yearSku: String = ""
        private set
    var monthSku: String = ""
        private set
    private var year20offSku: String = ""
    private var month30offSku: String = ""
    private var month20offSku: String = ""
    private var year30offSku: String = ""
    var weeklyPrice: String = ""
        private set
    var yearlyPrice: String = ""
        private set
    var monthlyPrice: String = ""
        private set
    var noneSku: String = ""
        private set
    private var publicKey: String = ""
    var offerText: String = ""
        private set
    var discountYearPrice: String = ""
        private set
    var dailyPrice: String = ""
        private set
    var promoText: String = ""
        private set
    var monthPrice: String = ""
        private set
    /**
     * Replaced by the chosen config's bannerBy unless that is -1.
     */
    var gracePeriod: Int = 1
        private set
    /**
     * The setter calls notifyListeners only when the new value differs, so assigning the same
     * value again is silent. onConfigUpdated writes through this setter.
     */
    var isBillingEnabled: Boolean = !AppConfigStore.isSbDkkekfEnabled()
        set(value) {
            if (field != value) {
                notifyListeners()
            }
            field = value
        }
    /**
     * syncBillingData overwrites this with the stored first style, and onConfigUpdated overwrites
     * it with config.style.
     */
    var discountPercent: Int = 1
    private var title: String = ""
    private var description: String = ""
    /**
     * Gives 30 for new users and 100 otherwise, until a chosen config's cba replaces it.
     */
    var cacheDays: Int = if (UserInfo.getInstance().isNewUser()) 30 else 100
        private set
    /**
     * Read by isOfferApplicable: 1 matches only new users, 2 only existing users, 3 everyone, and
     * any other value matches no one.
     */
    private var offerScope: Int = 3
    private var skuConfigs: HashMap<String, BillingConfigParser.SkuConfig> = HashMap()
    var subtitle: String = ""
        private set

    /**
     * Per-scene cache of getSceneConfig picks; onConfigUpdated clears it so picks run again
     * against the new scene config.
     */
    private val singleBIllingInfoMap: MutableMap<String, BillingConfigParser2.SingleBillingInfo> by lazy {
        LinkedHashMap<String, BillingConfigParser2.SingleBillingInfo>()
    }

    /**
     * The queue is concurrent, and notifyListeners iterates over a snapshot array, so a listener
     * can be added or removed during a notification.
     */
    private val listeners = ConcurrentLinkedQueue<BillingListener>()

    private var skuList: Array<String> = emptyArray()

    /**
     * These DiscountProduct objects are mutable: onConfigUpdated rewrites their sku, title and
     * description in place.
     */
    private var yearProducts: Array<DiscountProduct> = emptyArray()
    private var monthProducts: Array<DiscountProduct> = emptyArray()
    private var noneProducts: Array<DiscountProduct> = emptyArray()

    private var sceneConfig: BillingConfigParser2.SceneBillingConfig? = null

    init {
        yearSku = "com.billing.year"
        monthSku = "com.billing.month"
        year20offSku = "com.billing.year20off"
        month30offSku = "com.billing.month30off"
        month20offSku = "com.billing.month20off"
        year30offSku = "com.billing.year30off"
        weeklyPrice = "$0.80"
        yearlyPrice = "$192.89"
        monthlyPrice = "$7.92"
        noneSku = ""
        offerText = ""
        discountYearPrice = "$94.99"
        dailyPrice = "$0.26"
        monthPrice = "$23.99"
        publicKey = "YOUR_PLAY_BILLING_PUBLIC_KEY"
        promoText = ""
        gracePeriod = 1
        isBillingEnabled = !AppConfigStore.isSbDkkekfEnabled()
        discountPercent = 1
        title = ""
        description = ""
        skuConfigs = HashMap()
        subtitle = ""
        cacheDays = if (UserInfo.getInstance().isNewUser()) 30 else 100
        offerScope = 3
        // Empty ids are dropped, so noneSku (empty here) never reaches the list: 7 candidates
        // become 6.
        skuList = arrayOf(yearSku, monthSku, year20offSku, year30offSku, month20offSku, month30offSku, noneSku)
            .filter { it.isNotEmpty() }
            .toTypedArray()
        // Each ladder passes the base sku as the second argument to every step. The steps pair the
        // values 100, 80 and 70 with 5, 2 and 1 days from TimeUtils.oneDayMillis().
        yearProducts = arrayOf(
            DiscountProduct(
                yearSku,
                yearSku,
                DimenUtils.getString(R.string.grace_period_expiring_tip) + String(Character.toChars(0x1F62D)),
                DimenUtils.getString(R.string.grace_period_expiring_day_tip),
                100,
                5 * TimeUtils.oneDayMillis(),
            ),
            DiscountProduct(
                year20offSku,
                yearSku,
                DimenUtils.getString(R.string.grace_period_expiring_tip) + String(Character.toChars(0x1F62D)),
                DimenUtils.getString(R.string.grace_period_expiring_discount_eighty_percent_tip),
                80,
                2 * TimeUtils.oneDayMillis(),
            ),
            DiscountProduct(
                year30offSku,
                yearSku,
                DimenUtils.getString(R.string.grace_period_expiring_tip2),
                DimenUtils.getString(R.string.grace_period_expiring_discount_seventy_percent_tip) + String(Character.toChars(0x1F4A9)) + "!",
                70,
                1 * TimeUtils.oneDayMillis(),
            ),
        )
        monthProducts = arrayOf(
            DiscountProduct(
                monthSku,
                monthSku,
                DimenUtils.getString(R.string.grace_period_expiring_tip) + String(Character.toChars(0x1F62D)),
                DimenUtils.getString(R.string.grace_period_expiring_day_tip),
                100,
                5 * TimeUtils.oneDayMillis(),
            ),
            DiscountProduct(
                month20offSku,
                monthSku,
                DimenUtils.getString(R.string.grace_period_expiring_tip) + String(Character.toChars(0x1F62D)),
                DimenUtils.getString(R.string.grace_period_expiring_discount_eighty_percent_tip),
                80,
                2 * TimeUtils.oneDayMillis(),
            ),
            DiscountProduct(
                month30offSku,
                monthSku,
                DimenUtils.getString(R.string.grace_period_expiring_tip2),
                DimenUtils.getString(R.string.grace_period_expiring_discount_seventy_percent_tip) + String(Character.toChars(0x1F4A9)) + "!",
                70,
                1 * TimeUtils.oneDayMillis(),
            ),
        )
        noneProducts = arrayOf(
            DiscountProduct(
                noneSku,
                noneSku,
                DimenUtils.getString(R.string.grace_period_expiring_tip) + String(Character.toChars(0x1F62D)),
                DimenUtils.getString(R.string.grace_period_expiring_day_tip),
                100,
                5 * TimeUtils.oneDayMillis(),
            ),
        )
        // The same listener is registered for ids 10 and 100, so an update to either one reruns
        // the whole of onConfigUpdated.
        if (!AppConfigStore.isSbDkkekfEnabled()) {
            ConfigRegistry.getInstance().register(10, this)
            ConfigRegistry.getInstance().register(100, this)
        }
    }

    interface BillingListener {
        fun onChanged()
    }

    /**
     * Iterating over a copy lets a listener change the queue without disturbing the loop.
     */
    private fun notifyListeners() {
        listeners.toTypedArray().forEach { it.onChanged() }
    }

    /**
     * getProcessName can give null, and the null check keeps a null name from matching the
     * keep-alive process.
     */
    fun checkKeepAlive() {
        val channel = ProcessUtils.getProcessName(com.android.absbase.AppContext.getContext())
        if (com.android.absbase.AppContext.isMainProcess() ||
            (channel != null && channel.contains("keep_alive_remote"))
        ) {
            syncBillingData()
        }
    }

    private fun syncBillingData() {
        // Nothing is pushed and onConfigUpdated is not run from here unless there is a key and
        // billing is enabled.
        if (publicKey.isNotEmpty() && isBillingEnabled) {
            BillingCompat.setPublicKey(publicKey)
            BillingCompat.setSkuList(skuList.asList())
            // The discount map is keyed by base sku, matching the second argument of each ladder's
            // products.
            BillingCompat.setDiscountProducts(HashMap<String, List<DiscountProduct>>().apply {
                this[yearSku] = yearProducts.asList()
                this[monthSku] = monthProducts.asList()
                this[noneSku] = noneProducts.asList()
            })
            AppConfigStore.setSubscriptBannerStyle(2)
            // A stored value of 0 means no style was saved yet, so the default percent stays.
            if (AppConfigStore.getFirstStyle() != 0) {
                discountPercent = AppConfigStore.getFirstStyle()
            }
            if (AppConfigStore.getFirstContentStyle() == 0) {
                // nextInt(2) + 1 yields 1 or 2. Because the result is saved, the random choice is
                // made once, on the first run.
                AppConfigStore.setFirstContentStyle(Random().nextInt(2) + 1)
            }
            // Runs after the ladders are pushed but before the banner calls, so BillingActivity
            // gets the title and description the chosen config set.
            onConfigUpdated()
            if (com.android.absbase.AppContext.isMainProcess()) {
                BillingActivity.applyBannerVideo(description)
                BillingActivity.applyBannerImage(title)
            }
        }
    }

    override fun onConfigUpdated() {
        // The scene cache is cleared before sceneConfig is replaced, so no stale pick survives the
        // update.
        singleBIllingInfoMap.clear()
        sceneConfig = ConfigRegistry.getInstance().getConfig(
            100,
            BillingConfigParser2::class.java,
        ) as BillingConfigParser2.SceneBillingConfig?

        // Reuse the previously chosen variant if it is still offered, otherwise pick one by A/B weight.
        val cachedTag = AppConfigStore.getBctText()
        var mainItem: BillingConfigParser.Config? = null
        (ConfigRegistry.getInstance().getConfigList(
            10,
            BillingConfigParser::class.java,
        ) as List<BillingConfigParser.Config>?)?.also { items ->
            val ids = StringBuilder()
            // Builds a weight spec such as "0:30,1:70," from items with ab 30 and 70. A cached-tag
            // match stops the loop and skips the weighted pick.
            for ((i, item) in items.withIndex()) {
                ids.append("$i:${item.ab},")
                val tag = item.tag
                if (cachedTag.isNotEmpty() && TextUtils.equals(cachedTag, tag)) {
                    mainItem = item
                    break
                }
            }
            if (mainItem == null) {
                // pick() yields the index as a string; a null or non-numeric result falls back to
                // 0. getOrNull turns an out-of-range index into null.
                val idx = WeightPicker.from(ids.removeSuffix(",").toString()).pick()?.toIntOrNull() ?: 0
                mainItem = items.getOrNull(idx)
            }
        }

        // With no config list or no item picked, the method stops here and every field keeps its
        // previous value.
        val config = mainItem ?: return
        // Saving the tag keeps this user on the same variant in later updates, as long as a config
        // with that tag is still offered.
        AppConfigStore.setBctText(config.tag)
        // Empty texts and a -1 style or bannerBy keep the previous values, while cba, sss and
        // skuMap are always overwritten.
        if (config.biText.isNotEmpty()) title = config.biText
        if (config.bvText.isNotEmpty()) description = config.bvText
        if (config.desc.isNotEmpty()) subtitle = config.desc
        if (config.style != -1) {
            discountPercent = config.style
            AppConfigStore.setFirstStyle(discountPercent)
        }
        isBillingEnabled = config.isSwitchOn && !AppConfigStore.isSbDkkekfEnabled()
        if (config.bannerBy != -1) gracePeriod = config.bannerBy
        cacheDays = config.cba
        offerScope = config.sss
        skuConfigs = config.skuMap

        val replacements = mutableListOf<String>()
        // Matching ignores case. Because product.sku is rewritten in place, a later update matches
        // against the replaced id, not the original.
        skuConfigs.forEach { (sku, skuConfig) ->
            for (products in arrayOf(yearProducts, monthProducts, noneProducts)) {
                for (product in products) {
                    if (product.sku.equals(sku, true)) {
                        if (skuConfig.replaceSku.isNotEmpty()) product.sku = skuConfig.replaceSku
                        if (skuConfig.notifyTitle.isNotEmpty()) product.title = skuConfig.notifyTitle
                        if (skuConfig.notifyDesc.isNotEmpty()) product.description = skuConfig.notifyDesc
                    }
                }
            }
            // A replacement id is collected even when no ladder product matched its sku.
            if (skuConfig.replaceSku.isNotEmpty()) replacements.add(skuConfig.replaceSku)
        }
        if (replacements.isNotEmpty()) {
            // The HashSet drops duplicates, for example a replacement already in the list, but it
            // does not keep the list order.
            val merged = HashSet<String>()
            merged.addAll(skuList)
            merged.addAll(replacements)
            skuList = merged.toTypedArray()
            BillingCompat.setSkuList(skuList.asList())
        }
    }

    /**
     * Returns null when there is no scene config or the scene has no entries, before the cache is
     * looked up.
     */
    fun getSceneConfig(scene: String): BillingConfigParser2.SingleBillingInfo? {
        val billingConfig = sceneConfig ?: return null
        val items = billingConfig.getBillingInfos(scene) ?: return null

        singleBIllingInfoMap[scene]?.let { return it }

        // Scene picks use their own saved tag per scene, separate from the main variant tag.
        val cachedTag = AppConfigStore.getSceneTag(scene)
        var item: BillingConfigParser2.SingleBillingInfo? = null
        val ids = StringBuilder()
        for ((i, v) in items.withIndex()) {
            ids.append("$i:${v.ab},")
            val tag = v.tag
            if (cachedTag.isNotEmpty() && TextUtils.equals(cachedTag, tag)) {
                item = v
                break
            }
        }
        if (item == null) {
            val index = WeightPicker.from(
                ids.removeSuffix(",").toString(),
            ).pick()?.toIntOrNull() ?: 0
            item = items.getOrNull(index)
        }
        // Only a non-null pick is cached and saved, so a null result is tried again on the next
        // call.
        if (item != null) {
            singleBIllingInfoMap[scene] = item
            AppConfigStore.setSceneTag(scene, item.tag)
        }
        return item
    }

    /**
     * An exact-key lookup, unlike the case-insensitive matching in onConfigUpdated.
     */
    fun getSkuConfig(sku: String): BillingConfigParser.SkuConfig? = skuConfigs[sku]

    /**
     * For example, "com.billing.year" with replaceSku "X" gives "X"; with no config or an empty
     * replaceSku it gives the sku back.
     */
    fun getSkuDisplayName(sku: String): String {
        return getSkuConfig(sku)?.run {
            if (replaceSku.isNotEmpty()) replaceSku else sku
        } ?: sku
    }

    /**
     * True once the stored purchase counter is above 0.
     */
    fun hasPurchaseHistory(): Boolean = AppConfigStore.getPssValue() > 0

    /** True once the remote config has given the billing setup its key. */
    fun isInitialized(): Boolean = publicKey.isNotEmpty()

    /**
     * "$$abc" is resolved through TextResolver as "abc". Null or any text without the prefix is
     * returned unchanged.
     */
    fun resolveText(text: String?): String? {
        if (text != null && text.startsWith("\$\$")) {
            return TextResolver.resolve(text.substring("\$\$".length))
        }
        return text
    }

    /**
     * For example, an existing user gets false with offerScope 1 and true with 2 or 3.
     */
    fun isOfferApplicable(): Boolean {
        return (offerScope == 1 && UserInfo.getInstance().isNewUser()) ||
                (offerScope == 2 && !UserInfo.getInstance().isNewUser()) ||
                offerScope == 3
    }
}
