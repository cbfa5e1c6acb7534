/*
 * Turns a remote-config JSONArray into a SceneBillingConfig that groups billing entries by scene
 * name. parse hands the array to parseConfig, which calls SceneBillingConfig.fromJson. fromJson
 * builds an empty config, whose init block allocates the scene map, and then runs parseJson on it.
 * parseJson reads the "switch" flag and the "sbis" object, whose keys are scene names and whose
 * values are arrays of entry objects. Callers then fetch one scene's entries with getBillingInfos.
 */
package com.syneno.function.billing

import com.base.remote.config.parser.ConfigParser
import org.json.JSONArray
import org.json.JSONObject

class BillingConfigParser2 : ConfigParser() {
    override fun parse(array: JSONArray): ConfigParser.Config {
        return parseConfig(array)
    }

    protected fun parseConfig(jsonArray: JSONArray): SceneBillingConfig {
        return SceneBillingConfig.fromJson(jsonArray)
    }

    data class SingleBillingInfo
        (val sku: String,
         val title: String?,
         val dest: String?,
         val subtitle: String?,
         val subdest: String?,
         val btnTitle: String?,
         var bannerImagePath: String?,
         var bannerVideoPath: String?,
         val isSwitchOn: Boolean,
         val ab: Int,
         val tag: String)

    class SceneBillingConfig : ConfigParser.Config() {
        // Stays true unless "switch" holds a value other than 1; a missing key counts as 1, while
        // 0 or 2 give false.
        private var switchEnabled = true
        private val scenes: HashMap<String, MutableList<SingleBillingInfo>>
        // Returns null for a scene that had no key under "sbis"; otherwise returns the same list
        // that parseJson appends to.
        fun getBillingInfos(scene: String): List<SingleBillingInfo>? {
            return scenes[scene]
        }

        override fun parseJson(jsonArray: JSONArray): JSONObject {
            val json = super.parseJson(jsonArray)
            switchEnabled = json.optInt("switch", 1) == 1
            val sbis = json.optJSONObject("sbis")
            if (sbis != null) {
                val sceneNames = sbis.keys()
                if (sceneNames != null) {
                    while (sceneNames.hasNext()) {
                        val scene = sceneNames.next()
                        val arrJson = sbis.optJSONArray(scene)
                        // An existing list is reused, so running parseJson again on the same
                        // config appends entries instead of replacing them.
                        var infos = scenes[scene]
                        if (infos == null) {
                            infos = ArrayList()
                            scenes[scene] = infos
                        }
                        for (i in 0 until arrJson.length()) {
                            val jsonObj = arrJson.optJSONObject(i)
                            // Each entry has its own "switch", which also defaults to 1, meaning
                            // on.
                            val enabled = jsonObj.optInt("switch", 1) == 1
                            // A missing "sku" or "tag" becomes an empty string, while the optional
                            // text and media fields below fall back to null.
                            val sku = jsonObj.optString("sku")
                            val title = jsonObj.optString("title", null)
                            val dest = jsonObj.optString("dest", null)
                            val subtitle = jsonObj.optString("subtitle", null)
                            val subdest = jsonObj.optString("subdest", null)
                            val btnTitle = jsonObj.optString("btntitle", null)
                            val imagePath = jsonObj.optString("bip", null)
                            val videoPath = jsonObj.optString("bvp", null)
                            // "abv" defaults to 1 when absent.
                            val ab = jsonObj.optInt("abv", 1)
                            val tag = jsonObj.optString("tag")
                            val item = SingleBillingInfo(sku,
                                    title, dest, subtitle, subdest, btnTitle,
                                    imagePath, videoPath, enabled, ab, tag)
                            // Safe to assert non-null, because the list was created and stored
                            // above when it was missing.
                            infos!!.add(item)
                        }
                    }
                }
            }
            return json
        }

        companion object {
            fun fromJson(jsonObject: JSONArray): SceneBillingConfig {
                val config = SceneBillingConfig()
                config.parseJson(jsonObject)
                return config
            }
        }

        init {
            scenes = HashMap()
        }
    }
}
