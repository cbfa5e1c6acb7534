/*
 * Stores app settings, counters and flags in the shared Preferences store, each under its own
 * fixed key. When a key holds nothing, the getter returns a default. Nothing is cached here, so
 * every getter reads from Preferences and every setter writes to it at once. Most members are
 * independent getter and setter pairs. recordLaunch keeps a per-day launch count together with the
 * time of that day's first launch. setPssValue also writes the main flag, which setMainFlag in
 * turn pushes to AppContext.
 */
package com.syneno.app

import com.android.absbase.AppContext
import com.android.absbase.utils.Preferences
import com.android.absbase.utils.TimeUtils

/**
 * 应用配置持久化存储
 */
object AppConfigStore {

    /**
     * Key for the timestamp that recordLaunch writes when a new day starts; renaming the string
     * orphans any value saved under the old one.
     */
    private var lastLaunchKey = "kfoatid_dkfalsldf"
    /**
     * Key for the counter that recordLaunch either resets to 1 or increments.
     */
    private var launchCountKey = "koacid_dkfkks"

    /**
     * Returns 0 before recordLaunch has ever run. Later it holds the time of the first launch of
     * the current day, not the latest launch, because recordLaunch rewrites it only when the day
     * changes.
     */
    fun getLastLaunchTime():Long{
        return Preferences.getInstance().getLong(lastLaunchKey, 0L)
    }

    private fun setLastLaunchTime(time:Long){
        Preferences.getInstance().putLong(lastLaunchKey, time)
    }

    /**
     * Counts launches on the day of getLastLaunchTime and returns 0 if nothing is recorded; the
     * value is not cleared at midnight, only by the next recordLaunch on a new day.
     */
    fun getLaunchCount():Int{
        return Preferences.getInstance().getInt(launchCountKey, 0)
    }

    private fun setLaunchCount(count:Int){
        Preferences.getInstance().putInt(launchCountKey, count)
    }

    /**
     * Compares the current time with the stored time via TimeUtils.isSameDay. Example: stored time
     * yesterday 23:00 with count 5; the first launch today stores the current time and count 1,
     * and a second launch today keeps that time and makes the count 2.
     */
    fun recordLaunch(){
        val currentTime = System.currentTimeMillis()
        val lastLaunch = Preferences.getInstance().getLong(lastLaunchKey, 0L)
        val isSameDay = TimeUtils.isSameDay(lastLaunch, currentTime)
        if(!isSameDay){//如果是新的一天，那么启动计数变为1
            setLastLaunchTime(currentTime)
            setLaunchCount(1)
        } else{//如果是同一天，那么启动计数+1
            // Read-modify-write of the stored count; the time key stays untouched so it keeps the
            // day's first launch.
            setLaunchCount(getLaunchCount() + 1)
        }
    }

    /**
     * Every key string must stay distinct, since a getter and setter pair share one key and a
     * clash would make two settings overwrite each other.
     */
    private const val PROMPT_ENABLED_KEY = "cm_loat_dkekf"
    private const val CAS_A_KEY = "cm_zvsd_cas_a"
    private const val ASD_FLAG_KEY = "cm_asdqweqw_ksdfj"
    private const val PSY_KEY = "cm_p_s_y_asd"
    private const val PSM_KEY = "cm_p_s_m_zxc"
    private const val PSS_KEY = "cm_pss_awasd"
    private const val STORED_TEXT_KEY = "cm_ksvp_asda"
    private const val WSXZER_KEY = "cm_wsxzer"
    private const val ZERDFSDG_KEY = "cm_zerdfsdg"
    private const val VBGD_KEY = "cm_vbgd"
    private const val QWESDAS_KEY = "cm_qwesdas"
    private const val MAIN_FLAG_KEY = "cm_najskdkf"
    private const val LOAT_dwsdfs_KEY = "cm_loat_dkekf_dwsdfs"
    private const val hrtz_st_sdts_KEY = "cm_loat_dkekf_dwsdfs_hrtz_st_sdts"
    private const val hrtz_256_KEY = "cm_loat_dkekf_dwsdfs_hrtz_st_sdts_sx"

    /**
     * Defaults to true, so the prompt counts as enabled until setPromptEnabled(false) has been
     * stored.
     */
    fun isPromptEnabled(): Boolean {
        return Preferences.getInstance().getBoolean(PROMPT_ENABLED_KEY, true)
    }

    fun setPromptEnabled(enabled: Boolean) {
        Preferences.getInstance().putBoolean(PROMPT_ENABLED_KEY, enabled)
    }

    /**
     * This flag and the boolean pairs that follow it up to the main flag read false until their
     * setter stores a value.
     */
    fun isCasAEnabled(): Boolean {
        return Preferences.getInstance().getBoolean(CAS_A_KEY, false)
    }

    fun setCasAEnabled(enabled: Boolean) {
        Preferences.getInstance().putBoolean(CAS_A_KEY, enabled)
    }

    fun isAsdFlagEnabled():Boolean{
        return Preferences.getInstance().getBoolean(ASD_FLAG_KEY, false)
    }

    fun setAsdFlagEnabled(enabled: Boolean){
        Preferences.getInstance().putBoolean(ASD_FLAG_KEY, enabled)
    }

    fun isPsyEnabled():Boolean{
        return Preferences.getInstance().getBoolean(PSY_KEY, false)
    }

    fun setPsyEnabled(enabled: Boolean){
        Preferences.getInstance().putBoolean(PSY_KEY, enabled)
    }

    fun isPsmEnabled():Boolean{
        return Preferences.getInstance().getBoolean(PSM_KEY, false)
    }

    fun setPsmEnabled(enabled: Boolean){
        Preferences.getInstance().putBoolean(PSM_KEY, enabled)
    }

    /**
     * Returns -1 when nothing is stored; -1 is below 1, so storing it through setPssValue would
     * also switch the main flag on.
     */
    fun getPssValue():Int{
        return Preferences.getInstance().getInt(PSS_KEY, -1)
    }

    /**
     * 值小于1时同时打开主开关
     */
    fun setPssValue(value:Int){
        Preferences.getInstance().putInt(PSS_KEY, value)
        // The value is written first, then the main flag: 0 or -1 turns the main flag and
        // AppContext on, while 1 or 5 turns both off.
        setMainFlag(value < 1)
    }

    /**
     * Falls back to an empty string both when the key is missing and when Preferences yields null,
     * so callers never see null.
     */
    fun getStoredText(): String {
        return Preferences.getInstance().getString(STORED_TEXT_KEY, "") ?: ""
    }

    fun setStoredText(text: String) {
        Preferences.getInstance().putString(STORED_TEXT_KEY, text)
    }

    fun isWsxzerEnabled():Boolean{
        return Preferences.getInstance().getBoolean(WSXZER_KEY, false)
    }

    fun setWsxzerEnabled(isEnabled:Boolean){
        Preferences.getInstance().putBoolean(WSXZER_KEY, isEnabled)
    }

    fun isZerdfsdgEnabled():Boolean{
        return Preferences.getInstance().getBoolean(ZERDFSDG_KEY, false)
    }

    fun setZerdfsdgEnabled(isEnabled:Boolean){
        Preferences.getInstance().putBoolean(ZERDFSDG_KEY, isEnabled)
    }

    fun isVbgdEnabled():Boolean{
        return Preferences.getInstance().getBoolean(VBGD_KEY, false)
    }

    fun setVbgdEnabled(isEnabled:Boolean){
        Preferences.getInstance().putBoolean(VBGD_KEY, isEnabled)
    }

    fun isQwesdasEnabled():Boolean{
        return Preferences.getInstance().getBoolean(QWESDAS_KEY, false)
    }

    fun setQwesdasEnabled(isEnabled:Boolean){
        Preferences.getInstance().putBoolean(QWESDAS_KEY, isEnabled)
    }

    /**
     * 主开关
     */
    fun isMainFlagEnabled():Boolean{
        // Defaults to true, so the main flag counts as on until setMainFlag or setPssValue stores
        // false.
        return Preferences.getInstance().getBoolean(MAIN_FLAG_KEY, true)
    }

    /**
     * Persists the flag and applies it to AppContext in the same call; writing MAIN_FLAG_KEY
     * directly would skip the AppContext update.
     */
    fun setMainFlag(isEnabled:Boolean){
        Preferences.getInstance().putBoolean(MAIN_FLAG_KEY, isEnabled)

        AppContext.getInstance().setEnabled(isEnabled)//同时设置主开关
    }

    /**
     * Defaults to true when unset, unlike most flags in this object.
     */
    fun isLoatDwsdfsEnabled(): Boolean {
        return Preferences.getInstance().getBoolean(LOAT_dwsdfs_KEY, true)
    }

    fun setLoatDwsdfsEnabled(enabled: Boolean) {
        Preferences.getInstance().putBoolean(LOAT_dwsdfs_KEY, enabled)
    }

    /**
     * Returns 0 when unset; the stored Long is exactly what setHrtzStTime was given.
     */
    fun getHrtzStTime():Long{
        return Preferences.getInstance().getLong(hrtz_st_sdts_KEY, 0L)
    }

    fun setHrtzStTime(time:Long){
        Preferences.getInstance().putLong(hrtz_st_sdts_KEY, time)
    }

    /**
     * Uses its own key, which extends the key of getHrtzStTime, and also defaults to 0;
     * setHrtzStTimeSx stores its parameter unchanged.
     */
    fun getHrtzStTimeSx():Long{
        return Preferences.getInstance().getLong(hrtz_256_KEY, 0L)
    }

    fun setHrtzStTimeSx(type:Long){
        Preferences.getInstance().putLong(hrtz_256_KEY, type)
    }

    private const val FIRST_CONTENT_STYLE_KEY = "cm_first_content_style_wdas"

    /**
     * Returns 0 when unset; which style each number selects is up to callers.
     */
    fun getFirstContentStyle():Int{
        return Preferences.getInstance().getInt(FIRST_CONTENT_STYLE_KEY, 0)
    }

    fun setFirstContentStyle(style:Int){
        Preferences.getInstance().putInt(FIRST_CONTENT_STYLE_KEY, style)
    }

    private const val FGPS_TIME_KEY = "cm_f_g_p_s_zzxwdas"
    /**
     * Returns 0 when no time has been stored.
     */
    fun getFgpsTime():Long{
        return Preferences.getInstance().getLong(FGPS_TIME_KEY, 0L)
    }

    fun setFgpsTime(time:Long){
        Preferences.getInstance().putLong(FGPS_TIME_KEY, time)
    }

    private const val FIRST_STYLE_KEY = "cm_first_style_wdas"

    fun getFirstStyle():Int{
        return Preferences.getInstance().getInt(FIRST_STYLE_KEY, 0)
    }

    fun setFirstStyle(style:Int){
        Preferences.getInstance().putInt(FIRST_STYLE_KEY, style)
    }

    private const val BCT_KEY = "cm_bct_dkekfkke"
    /**
     * Same empty-string fallback as getStoredText when the key is missing or null is returned.
     */
    fun getBctText(): String {
        return Preferences.getInstance().getString(BCT_KEY, "") ?: ""
    }

    fun setBctText(text: String) {
        Preferences.getInstance().putString(BCT_KEY, text)
    }

    private const val SBCT_KEY = "cm_sbct_dkfkjdkf_"

    /**
     * Each scene gets its own key, built by appending the scene string to SBCT_KEY; an empty scene
     * maps to SBCT_KEY alone, and an unknown scene reads as an empty string.
     */
    fun getSceneTag(scene: String): String {
        return Preferences.getInstance().getString(SBCT_KEY + scene, "") ?: ""
    }

    fun setSceneTag(scene: String, tag: String) {
        Preferences.getInstance().putString(SBCT_KEY + scene, tag)
    }

    private const val DIALOG_FINISH_SUBS_KEY = "cm_retain_dialog_finish_subs_or_not"

    fun isRetainDialogFinishSubs(): Boolean {
        return Preferences.getInstance().getBoolean(DIALOG_FINISH_SUBS_KEY, false)
    }

    fun setRetainDialogFinishSubs(enabled: Boolean) {
        Preferences.getInstance().putBoolean(DIALOG_FINISH_SUBS_KEY, enabled)
    }

    private const val FIRST_ENTER_CAMERA_KEY = "cm_first_enter_camera"

    /**
     * Defaults to true, so a fresh install reports a first entry until setFirstEnterCamera(false)
     * is stored.
     */
    fun isFirstEnterCamera(): Boolean {
        return Preferences.getInstance().getBoolean(FIRST_ENTER_CAMERA_KEY, true)
    }

    fun setFirstEnterCamera(enabled: Boolean) {
        Preferences.getInstance().putBoolean(FIRST_ENTER_CAMERA_KEY, enabled)
    }

    private const val SB_KEY = "cm_sb_dkkekfklskd"

    fun isSbDkkekfEnabled(): Boolean {
        return Preferences.getInstance().getBoolean(SB_KEY, false)
    }

    /**
     * 始终写入false，忽略传入的值
     */
    fun setSbDkkekfEnabled(enabled: Boolean) {
        Preferences.getInstance().putBoolean(SB_KEY, false)
    }

    private const val ENTER_APP_TIMES_KEY = "cm_enter_app_every_time"
    /**
     * Defaults to true until setEnterAppEveryTime(false) is stored.
     */
    fun isEnterAppEveryTime(): Boolean {
        return Preferences.getInstance().getBoolean(ENTER_APP_TIMES_KEY, true)
    }

    fun setEnterAppEveryTime(enabled: Boolean) {
        Preferences.getInstance().putBoolean(ENTER_APP_TIMES_KEY, enabled)
    }


    private const val SUBCRIPT_BANNER_KEY = "cm_subcript_banner_style"
    /**
     * Returns 0 when no banner style has been stored.
     */
    fun getSubscriptBannerStyle(): Int {
        return Preferences.getInstance().getInt(SUBCRIPT_BANNER_KEY, 0)
    }

    fun setSubscriptBannerStyle(style: Int) {
        Preferences.getInstance().putInt(SUBCRIPT_BANNER_KEY, style)
    }

    private const val SPPORT_CAMERAX_KEY = "cm_spport_cameraX"

    /**
     * 是否支持cameraX
     */
    fun isSupportCameraX(): Boolean {
        // Defaults to true, so CameraX counts as supported until setSupportCameraX(false) is
        // stored.
        return Preferences.getInstance().getBoolean(SPPORT_CAMERAX_KEY, true)
    }

    fun setSupportCameraX(isSupport: Boolean) {
        Preferences.getInstance().putBoolean(SPPORT_CAMERAX_KEY, isSupport)
    }

    private const val HSD_FDFD_KEY = "sc_hsd_fdfd"

    /**
     * Reads false when unset.
     */
    fun isHsdFdfdEnabled(): Boolean {
        return Preferences.getInstance().getBoolean(HSD_FDFD_KEY, false)
    }

    fun setHsdFdfdEnabled(enabled: Boolean) {
        Preferences.getInstance().putBoolean(HSD_FDFD_KEY, enabled)
    }

    private const val SETTING_DOT_HIDDEN_KEY = "cm_setting_dot_hidden"

    /**
     * Whether the config hides home's settings red dot; shown unless set.
     */
    fun isSettingDotHidden(): Boolean {
        return Preferences.getInstance().getBoolean(SETTING_DOT_HIDDEN_KEY, false)
    }

    private const val HAS_SAVED_WORK_KEY = "cm_has_saved_work"

    /**
     * Set once the user has saved a work.
     */
    fun setHasSavedWork(saved: Boolean) {
        // Passing false clears the stored record again.
        Preferences.getInstance().putBoolean(HAS_SAVED_WORK_KEY, saved)
    }

    private const val GALLERY_ENTRY_KEY = "cm_gallery_entry"

    /**
     * The gallery clears this each time it opens.
     */
    fun setGalleryEntryFlag(flag: Boolean) {
        Preferences.getInstance().putBoolean(GALLERY_ENTRY_KEY, flag)
    }

    private const val SELECT_BAR_PINNED_KEY = "cm_select_bar_pinned"

    /**
     * Whether the gallery's select bar stays in place while the pages swipe; it slides unless set.
     */
    fun isSelectBarPinned(): Boolean {
        return Preferences.getInstance().getBoolean(SELECT_BAR_PINNED_KEY, false)
    }

}
