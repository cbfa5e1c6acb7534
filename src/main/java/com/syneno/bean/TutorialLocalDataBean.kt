/*
 * Holds one tutorial entry's download location, image URL lists, display text, color and video
 * size, and can be serialized. The companion's fromOnlineEffect builds an entry from an online
 * EffectBean. The local path joins the tutorial directory with the name EffectStore gives for the
 * URL's file name, and downloaded records whether that file existed at that moment. It also parses
 * an optional color string and an optional "WxH" size string. downFileExists checks the file again
 * later, while downloaded stays a snapshot from construction.
 */
package com.syneno.bean

import android.graphics.Color
import com.syneno.config.AppPaths
import com.syneno.function.store.EffectBean
import com.syneno.function.store.EffectStore
import com.syneno.utils.FileUtils
import java.io.File
import java.io.Serializable

class TutorialLocalDataBean : Serializable {
    var id: String = ""
    var url: String = ""// 下载链接
    var fileName: String = ""
    var fileNameMd5: String = ""// 文件名 md5
    var path: String = ""// 指定的下载路径
    var dir: String = ""// 指定的下载路径文件夹
    var name: String = ""
    var smallImgUrlList: List<String>? = ArrayList()
    var midImgUrlList: List<String>? = ArrayList()
    var bigImgUrlList: List<String>? = ArrayList()
    var downloaded = false
    var type = 0
    /**
     * These defaults of 576 by 640 stay only when the online wh string is null or does not split
     * into exactly two parts.
     */
    var videoWidth = 576 // 视频源哪宽
    var videoHeight = 640 // 视频源的高

    var title: String? = null
    var titleResId: Int? = null
    var detailed: String? = null
    var detailedResId: Int? = null
    var color: Int? = null
    var resIconId = -1
    var resImgId = -1


    /**
     * An empty path gives false without touching the file system.
     */
    fun downFileExists(): Boolean {
        return path.isNotEmpty() && File(path).exists()
    }

    /**
     * Each default image getter returns the first URL of its list, or null when the list is null
     * or empty.
     */
    val defaultSmallImgUrl: String? get() {
        return smallImgUrlList?.getOrNull(0)
    }

    val defaultMidImgUrl: String? get() {
        return midImgUrlList?.getOrNull(0)
    }

    val defaultBigImgUrl: String? get() {
        return bigImgUrlList?.getOrNull(0)
    }

    companion object {
        fun fromOnlineEffect(onlineEffectBean: EffectBean): TutorialLocalDataBean {
            val bean = TutorialLocalDataBean()
            bean.id = onlineEffectBean.id
            bean.type = onlineEffectBean.type
            bean.url = onlineEffectBean.downloadUrl
            val fileName = FileUtils.getFileName(onlineEffectBean.downloadUrl)
            // The file is stored under EffectStore's local name rather than fileName, so path and
            // fileNameMd5 use that name.
            val fileNameMd5 = EffectStore.getInstance().getLocalFileName(fileName)
            bean.dir = AppPaths.tutorialDir
            bean.path = bean.dir + File.separator + fileNameMd5
            bean.fileName = fileName
            bean.fileNameMd5 = fileNameMd5
            bean.name = onlineEffectBean.name
            bean.downloaded = FileUtils.exists(bean.path)
            bean.smallImgUrlList = onlineEffectBean.smallImgUrlList
            bean.midImgUrlList = onlineEffectBean.midImgUrlList
            bean.bigImgUrlList = onlineEffectBean.bigImgUrlList
            bean.title = onlineEffectBean.title
            bean.detailed = onlineEffectBean.detailed
            val color = onlineEffectBean.color
            // A null, empty or unparseable color string leaves color null, because the catch
            // absorbs the exception that Color.parseColor throws for unknown formats.
            bean.color = if (color?.isNotEmpty() == true) {
                try {
                    Color.parseColor(color)
                } catch (e: Exception) {
                    null
                }
            } else null

            onlineEffectBean.wh?.let { wh ->
                val whArray = wh.trim { it <= ' ' }.split("\\s*x\\s*".toRegex())
                if (whArray.size == 2) {
                    bean.videoWidth = whArray[0].toIntOrNull() ?: 0
                    bean.videoHeight = whArray[1].toIntOrNull() ?: 0
                }
            }
            return bean
        }
    }
}
