/*
 * Turns a remote-config JSON array into a billing Config object. parse hands the array to
 * parseConfig, which calls Config.create; create builds an empty Config and fills it through
 * parseJson. parseJson takes the JSONObject returned by the base parser, reads each scalar field
 * with a fallback, and copies every object-valued entry under "skus" into skuMap as a SkuConfig.
 * Every field has a private setter, so parseJson is the only place where they change.
 */
package com.syneno.function.billing

import com.android.absbase.AppContext
import com.base.remote.config.parser.ConfigParser
import org.json.JSONArray
import org.json.JSONObject

class BillingConfigParser : ConfigParser() {

    override fun parse(jsonArray: JSONArray): ConfigParser.Config {
        return parseConfig(jsonArray)
    }

    protected fun parseConfig(jsonArray: JSONArray): Config {
        return Config.create(jsonArray)
    }

    class Config : ConfigParser.Config() {

        companion object {
            fun create(jsonArray: JSONArray): Config {
                val config = Config()
                config.parseJson(jsonArray)
                return config
            }
        }

        /**
         * Defaults to 1, so a missing "switch" key counts as on; isSwitchOn is true only for
         * exactly 1, so 0 and 2 both read as off.
         */
        private var switchOn = 1
        var style = -1
            private set
        var biText: String = ""
            private set
        var bvText: String = ""
            private set
        var skuMap: HashMap<String, SkuConfig> = HashMap()
            private set
        var desc: String = ""
            private set
        var bannerBy = -1
            private set
        /**
         * Starts at 30 on low-end devices and 100 otherwise; parseJson keeps this starting value
         * when "cba" is absent.
         */
        var cba = if (AppContext.getInstance().deviceInfo.isLowEnd) 30 else 100
            private set
        var sss = 3
            private set

        val isSwitchOn: Boolean
            get() = switchOn == 1

        override fun parseJson(jsonArray: JSONArray): JSONObject {
            val obj = super.parseJson(jsonArray)
            switchOn = obj.optInt("switch", 1)
            style = obj.optInt("style", -1)
            biText = obj.optString("bi", "")
            bvText = obj.optString("bv", "")
            desc = obj.optString("desc", "")
            bannerBy = obj.optInt("bby", -1)
            cba = obj.optInt("cba", cba)
            sss = obj.optInt("sss", sss)
            // skuMap is not cleared first, so parsing again into the same Config adds new keys and
            // replaces keys it already has. Entries whose value is not a JSON object are skipped,
            // and missing text fields become empty strings.
            val skusObj: JSONObject? = obj.optJSONObject("skus")
            if (skusObj != null) {
                val keys = skusObj.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val skuObj: JSONObject? = skusObj.optJSONObject(key)
                    val skuConfig: SkuConfig? = if (skuObj != null) {
                        val replaceSku = skuObj.optString("rsku", "")
                        val skuTitle = skuObj.optString("title", "")
                        val skuDesc = skuObj.optString("desc", "")
                        val notifyTitle = skuObj.optString("ntitle", "")
                        val notifyDesc = skuObj.optString("ndesc", "")
                        val dPrice = skuObj.optString("dprice", "")
                        SkuConfig(replaceSku, skuTitle, skuDesc, notifyTitle, notifyDesc, dPrice)
                    } else {
                        null
                    }
                    if (skuConfig != null) {
                        skuMap[key] = skuConfig
                    }
                }
            }
            return obj
        }
    }

    /**
     * Holds one SKU entry from the "skus" object; price is read from the "dprice" key.
     */
    data class SkuConfig(
        val replaceSku: String,
        val title: String,
        val desc: String,
        val notifyTitle: String,
        val notifyDesc: String,
        val price: String
    )
}
