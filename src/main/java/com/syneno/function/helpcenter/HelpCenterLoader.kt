/*
 * Loads help-center categories from remote config, with a bundled JSON asset as the fallback, and
 * passes the entry for one language to a callback. load installs the asset text as the remote
 * default and fetches. The first fetch listener to run hands either the config string or the asset
 * text to notifyCallback. parseCategories builds a map keyed by language, or a single entry under
 * the default code, and parseItems turns each array element into an item. notifyCallback then
 * picks the requested language, falling back to the default code.
 */
package com.syneno.function.helpcenter

import android.text.TextUtils
import com.analytics.Analytics.EventTracker
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.syneno.app.AppApplication
import com.syneno.bean.HelpCenterCategory
import com.syneno.bean.HelpCenterItem
import java.io.BufferedReader
import java.io.InputStreamReader
import org.json.JSONException
import org.json.JSONObject

object HelpCenterLoader {
    /**
     * The first value is the remote config key, which configKey exposes; the others are JSON field
     * names and the asset path.
     */
    private var KEY_HELP_CENTER = "help_center"
    private var itemsKey = "items"
    private var numKey = "num"
    private var defaultCountryCode = "en"
    private var KEY_ITEM_ID = "id"
    private var KEY_LANG_TITLE = "tl"
    private var KEY_LANG_DES = "desc"
    private var iss = "iss"
    private var DEFAULT_VALUE_PATH = "helpCenter.json"

    val configKey: String
        get() = KEY_HELP_CENTER

    private fun notifyCallback(
        country: String, data: String,
        callback: Callback
    ) {
        // A malformed payload gives a null map, so the callback receives null count and items.
        val categoryMap: HashMap<String, HelpCenterCategory>? = try {
            parseCategories(data)
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
        // The default code is used when the language is absent, when its items are null, or when
        // its items are empty; if the default is also absent, the category stays null.
        var category: HelpCenterCategory? = null
        if (categoryMap != null) {
            category = categoryMap[country]
            if (category != null && category.items != null) {
                val items = category.items
                if (items != null && items.size == 0) {
                    category = categoryMap[defaultCountryCode]
                }
            } else {
                category = categoryMap[defaultCountryCode]
            }
        }
        callback.onResult(category?.count, category?.items)
    }

    private fun parseCategories(data: String): HashMap<String, HelpCenterCategory>? {
        val categoryMap = HashMap<String, HelpCenterCategory>()
        val categoriesObj = JSONObject(data)
        // getInt throws when "num" is missing, and the exception reaches notifyCallback's catch.
        val defaultCount = categoriesObj.getInt(numKey)
        val itemsStr = categoriesObj.getString(itemsKey)
        // An empty "items" string gives an empty map, so the callback receives nulls.
        if (TextUtils.isEmpty(itemsStr)) {
            return categoryMap
        }
        // The payload has two shapes. Either "items" is an object keyed by language, each entry
        // with its own "num" and "items" array, or it is an array at the top level that is stored
        // under the default code.
        if (itemsStr.startsWith("{")) {
            val itemsObject = categoriesObj.getJSONObject(itemsKey)
            val iterator = itemsObject.keys()
            while (iterator.hasNext()) {
                val countryKey = iterator.next()
                val langItemsObject = itemsObject.getJSONObject(countryKey)
                var count = langItemsObject.getInt(numKey)
                // A zero count falls back to the top-level num, so
                // {"num":5,"items":{"de":{"num":0,...}}} gives "de" a count of 5.
                if (count == 0) {
                    count = defaultCount
                }
                val category = HelpCenterCategory()
                category.count = count
                category.items = parseItems(langItemsObject)
                categoryMap[countryKey] = category
            }
        } else {
            val category = HelpCenterCategory()
            category.count = defaultCount
            category.items = parseItems(categoriesObj)
            categoryMap[defaultCountryCode] = category
        }
        return categoryMap
    }

    @Throws(JSONException::class)
    private fun parseItems(itemsObject: JSONObject): List<HelpCenterItem> {
        val jsonArray = itemsObject.getJSONArray(itemsKey)
        val itemList: MutableList<HelpCenterItem> = ArrayList()
        if (jsonArray != null) {
            var item: HelpCenterItem = HelpCenterItem()
            val length = jsonArray.length()
            // The range 1..length with index i - 1 visits every element, and a length of 0 visits
            // none.
            for (i in 1..length) {
                val itemObj = jsonArray.getJSONObject(i - 1)
                // A missing field is caught here and the partly filled item is still added.
                // isShowSolve is set to true first, so it stays true when "iss" is absent.
                try {
                    item = HelpCenterItem()
                    item.isShowSolve = true
                    item.id = itemObj.getString(KEY_ITEM_ID)
                    item.title = itemObj.getString(KEY_LANG_TITLE)
                    item.details = itemObj.getString(KEY_LANG_DES)
                    item.isShowSolve = itemObj.getBoolean(iss)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                itemList.add(item)
            }
        }
        return itemList
    }

    fun load(
        lang: String,
        listener: Callback
    ) {
        // Completion fires alongside success, failure or cancel, so this flag makes sure the
        // listener receives only one result.
        var hasCallback = false
        // The asset is read once here and serves both as the remote default and as the fallback on
        // failure or cancel.
        val defaultValue = defaultValue
        val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val defaults: MutableMap<String, Any> = java.util.HashMap()
        defaults[KEY_HELP_CENTER] = defaultValue
        remoteConfig.setDefaults(defaults)
        // FirebaseRemoteConfig.fetch takes a cache expiration in seconds.
        remoteConfig.fetch(500)
            .addOnCompleteListener {
                remoteConfig.activateFetched()
                if (!hasCallback) {
                    hasCallback = true
                    // getString returns the fetched value once activated, and otherwise the
                    // default installed above.
                    val value = remoteConfig.getString(configKey)
                    notifyCallback(lang, value, listener)
                }
                // Tracking runs on every listener call, whether or not that call delivered the
                // result.
                EventTracker.track("help_center", "firebase", "complete")
            }
            .addOnSuccessListener {
                remoteConfig.activateFetched()
                if (!hasCallback) {
                    hasCallback = true
                    val value = remoteConfig.getString(configKey)
                    notifyCallback(lang, value, listener)
                }
                EventTracker.track("help_center", "firebase", "success")
            }
            .addOnCanceledListener {
                remoteConfig.activateFetched()
                if (!hasCallback) {
                    hasCallback = true
                    // On cancel or failure, the asset text is parsed directly rather than read
                    // through remote config.
                    notifyCallback(lang, defaultValue, listener)
                }
                EventTracker.track("help_center", "firebase", "cancel")
            }
            .addOnFailureListener {
                remoteConfig.activateFetched()
                if (!hasCallback) {
                    hasCallback = true
                    notifyCallback(lang, defaultValue, listener)
                }
                EventTracker.track("help_center", "firebase", "failure")
            }
    }

    private val defaultValue: String
        get() {
            // Lines are joined without separators. Any read error gives an empty string, which
            // then fails to parse, and the callback receives nulls.
            val stringBuilder = StringBuilder()
            try {
                val assets = AppApplication.getInstance()?.assets
                val bufferedReader = BufferedReader(
                    InputStreamReader(
                        assets?.open(DEFAULT_VALUE_PATH)
                    )
                )
                var line: String?
                bufferedReader.use {
                    while ((bufferedReader.readLine().also { line = it }) != null) {
                        stringBuilder.append(line)
                    }
                }
            } catch (io: Exception) {
                io.printStackTrace()
            }
            return stringBuilder.toString()
        }

    fun interface Callback {
        /**
         * count and items are both null when parsing fails or no category matches.
         */
        fun onResult(
            count: Int?,
            items: List<HelpCenterItem>?
        )
    }
}
