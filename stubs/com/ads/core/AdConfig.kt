// Stand-in for the ad SDK's configuration: holds what the app sets. The stand-in's plain ads take
// their title and icon from the app name and icon id.
package com.ads.core

class AdConfig private constructor() {
    private val values = HashMap<String, Any>()

    val appName: String
        get() = values["appName"] as? String ?: ""
    val appIconId: Int
        get() = values["appIconId"] as? Int ?: 0

    fun setFacebookId(id: String) { values["facebookId"] = id }
    fun setAppLovinId(id: String) { values["appLovinId"] = id }
    fun setFacebookAppKey(key: String) { values["facebookAppKey"] = key }
    fun setSmaatoAppKey(key: String) { values["smaatoAppKey"] = key }
    fun setAppLovinAppKey(key: String) { values["appLovinAppKey"] = key }
    fun setMvAppKey(key: String) { values["mvAppKey"] = key }
    fun setMvAppId(id: String) { values["mvAppId"] = id }
    fun setMToponAppKey(key: String) { values["mToponAppKey"] = key }
    fun setMToponAppTag(tag: String) { values["mToponAppTag"] = tag }
    fun setNeedsClearCache(needsClearCache: Boolean) { values["needsClearCache"] = needsClearCache }
    fun setCacheSize(size: Int) { values["cacheSize"] = size }
    fun setSmaatoBannerSlot(slot: String) { values["smaatoBannerSlot"] = slot }
    fun setFirstAdType(type: Int) { values["firstAdType"] = type }
    fun setFirstAdTag(tag: String) { values["firstAdTag"] = tag }
    fun setSecondAdType(type: Int) { values["secondAdType"] = type }
    fun setSecondAdTag(tag: String) { values["secondAdTag"] = tag }
    fun setThirdAdType(type: Int) { values["thirdAdType"] = type }
    fun setThirdAdTag(tag: String) { values["thirdAdTag"] = tag }
    fun setStartAsset(rawId: Int) { values["startAsset"] = rawId }
    fun setDefaultAsset(rawId: Int) { values["defaultAsset"] = rawId }
    fun setShowLabel(label: String) { values["showLabel"] = label }
    fun setClickLabel(label: String) { values["clickLabel"] = label }
    fun setAppName(name: String) { values["appName"] = name }
    fun setAppIconId(iconId: Int) { values["appIconId"] = iconId }
    fun setSponsor(sponsor: String) { values["sponsor"] = sponsor }
    fun setSponsorIconId(iconId: Int) { values["sponsorIconId"] = iconId }

    companion object {
        @JvmStatic
        fun build(block: AdConfig.() -> Unit): AdConfig = AdConfig().apply(block)
    }
}
