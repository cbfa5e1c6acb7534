/*
 * Queues downloads with DownloadManager, either into a directory and name chosen by the caller or
 * into a default storage directory with a name taken from the URL. Both entry points reject an
 * empty URL through the callback, build a TaskInfo, hand it to the manager wrapped in a private
 * DownloadCallback, and return that same TaskInfo so the caller can track it. The wrappers pass
 * every event on to the optional caller callback. The default-directory path also logs progress
 * and the finished file path.
 */
package com.syneno.function.download

import com.android.absbase.AppContext
import com.android.absbase.helper.log.Logger
import com.android.absbase.utils.StorageUtils
import com.android.absbase.utils.UrlUtils
import com.syneno.function.download2.DownloadCallback
import com.syneno.function.download2.DownloadManager
import com.syneno.function.download2.TaskInfo
import java.io.File

object FileDownloader {

    private val TAG = FileDownloader::class.java.name

    /**
     * Resolved once, when the object is first used, and shared by every downloadToDefaultDir call.
     */
    private val downloadDir: String = StorageUtils.getDirPath(AppContext.getContext(), "", true)

    /**
     * A plain file sitting at the directory path would stop a directory being created there, so it
     * is removed. Any failure is swallowed and the object still initialises.
     */
    init {
        val file = File(downloadDir)
        if (file.isFile) {
            try {
                file.delete()
            } catch (e: Exception) {
            }
        }
    }

    fun download(url: String, fileName: String, dir: String,
                 callback: DownloadCallback?): TaskInfo? {
        // An empty URL queues nothing: the callback gets an IllegalArgumentException and the
        // method returns null, so callers must handle a null task.
        if (url.isEmpty()) {
            callback?.onError(IllegalArgumentException("url is null"))
            return null
        }
        val task = TaskInfo(url, dir, fileName)
        DownloadManager.getInstance().addTask(task, CallbackForwarder(callback), false)
        return task
    }

    fun downloadToDefaultDir(url: String, callback: DownloadCallback? = null): TaskInfo? {
        if (url.isEmpty()) {
            callback?.onError(IllegalArgumentException("url is null"))
            return null
        }
        // When no file name can be taken from the URL, the current epoch milliseconds, written as
        // digits, become the name.
        val name = UrlUtils.getFileName(url) ?: System.currentTimeMillis().toString()
        val task = TaskInfo(url, downloadDir, name)
        DownloadManager.getInstance().addTask(task, LoggingCallback(callback))
        return task
    }

    private class LoggingCallback(private val callback: DownloadCallback?) : DownloadCallback {

        override fun onError(e: Exception) {
            callback?.onError(e)
        }

        override fun onComplete(taskInfo: TaskInfo) {
            Logger.d(TAG, "download completed: ${taskInfo.getFilePath()}")
            callback?.onComplete(taskInfo)
        }

        override fun onProgress(current: Long, total: Long) {
            Logger.d(TAG, "download progress: $current / $total")
            callback?.onProgress(current, total)
        }

        override fun onTimeUpdate(time: Long) {
            callback?.onTimeUpdate(time)
        }

        override fun onStart() {
            callback?.onStart()
        }

        override fun onCancel(taskInfo: TaskInfo) {
            callback?.onCancel(taskInfo)
        }
    }

    private class CallbackForwarder(private val callback: DownloadCallback?) : DownloadCallback {

        override fun onError(e: Exception) {
            callback?.onError(e)
        }

        override fun onComplete(taskInfo: TaskInfo) {
            callback?.onComplete(taskInfo)
        }

        override fun onProgress(current: Long, total: Long) {
            callback?.onProgress(current, total)
        }

        override fun onTimeUpdate(time: Long) {
            callback?.onTimeUpdate(time)
        }

        override fun onStart() {
            callback?.onStart()
        }

        override fun onCancel(taskInfo: TaskInfo) {
            callback?.onCancel(taskInfo)
        }
    }
}
