/*
 * Builds and launches a send intent that emails user feedback. The selected labels with their
 * selected sub-labels, the user's text and a device summary are joined into the body, and any
 * attachments go as streams. DeviceInfo gathers device and app details through its Factory and
 * caches the first instance, so later calls reuse the values read with the first context. appName
 * is read from resources when the object is first initialized, and both properties have private
 * setters, so only this object can change them.
 */
package com.syneno.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.android.absbase.AppContext
import com.android.absbase.helper.log.Logger
import com.android.absbase.utils.AppUtils
import com.android.absbase.utils.ScreenUtils
import com.base.locale.utils.LocaleHelper
import com.syneno.R

object Feedback {

    private val TAG = Feedback::class.java.name

    @JvmStatic
    var appName = AppContext.getContext().resources.getString(R.string.app_name)
        private set

    @JvmStatic
    var feedbackEmail = "support@feedback.example"
        private set

    @JvmStatic
    fun sendFeedback(context: Context, mailData: MailBean?) {
        // The snapshot is built on the first call only; later calls get the cached one even if
        // passed a different context.
        val deviceInfo = DeviceInfo.Factory.getInstance(context).toString()
        Logger.log(Feedback.TAG, deviceInfo)
        val mailTitle: String = String.format("Feedback for %s", Feedback.appName)
        var labels = ""
        // Top labels are joined with comma and tab, and each is followed by its selected
        // sub-labels, each prefixed by a slash; e.g. selected A with subs x and y, then selected
        // B, gives "A/x/y,\tB". An unselected top label drops its subs too.
        mailData?.labelList?.forEach {
            if (it.isSelected) {
                var subLables = ""
                it.subs?.forEach {
                    if (it.isSelected) {
                        subLables += ("/" + it.labelText)
                    }
                }
                labels += (if (labels != "") ",\t" else "") + it.labelText + subLables
            }
        }
        // The user text follows two blank lines and the device summary sits eight newlines lower;
        // a null mailData leaves only these separators and the device info.
        labels += ("\n\n" + (mailData?.text ?: "") + "\n\n\n\n\n\n\n\n" + deviceInfo)
        val uri = Uri.parse("mailto:${Feedback.feedbackEmail}")

        // SEND_MULTIPLE with the rfc822 type carries a list of attachments to mail apps, and
        // NEW_TASK lets a non-activity context start it.
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.type = "message/rfc822"
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(feedbackEmail))
        intent.putExtra(Intent.EXTRA_TEXT, labels)

        intent.putExtra(Intent.EXTRA_SUBJECT, mailTitle)

        // The stream list is attached even when it is empty.
        val uriList = ArrayList<Uri>()
        mailData?.annexList?.forEach {
            uriList.add(it.uri)
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)

        // If no app can take the intent, the exception is only printed, so the caller gets no
        // signal.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Values are read once at construction and never refreshed; the private constructor leaves
     * Factory.getInstance as the only way to create one.
     */
    class DeviceInfo private constructor(context: Context) {
        private var deviceId: String = ScreenUtils.getDeviceId(context)
        /**
         * A null country or carrier is stored as an empty string.
         */
        private var country: String = ScreenUtils.getCountry(context) ?: ""
        private var locale: String = LocaleHelper.getLocale()
        private var model: String = Build.MODEL
        private var androidVersion: String = Build.VERSION.RELEASE
        private var brand: String = Build.BRAND
        private var carrier: String = ScreenUtils.getCarrier(context) ?: ""
        private var versionCode: Int = AppUtils.getVersionCode(context)
        private var versionName: String = AppUtils.getVersionName(context)

        override fun toString(): String {
            return "Package Name: ${AppContext.getPackageName()}\n" +
                    "Country: $country\n" +
                    "Brand: $brand\n" +
                    "Model: $model\n" +
                    "Version: $versionName-$versionCode\n" +
                    "Locale: $locale\n" +
                    "Android version: $androidVersion"
        }

        companion object Factory {

            private var instance: DeviceInfo? = null

            fun getInstance(context: Context): DeviceInfo {
                var deviceInfo: DeviceInfo? = instance
                if (deviceInfo == null) {
                    deviceInfo = DeviceInfo(context)
                    instance = deviceInfo
                }
                return deviceInfo
            }
        }
    }
}
