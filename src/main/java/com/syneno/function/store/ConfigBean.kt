/*
 * Reads a config file whose text carries two extra characters at each end, strips them, decodes
 * the rest with TextConverter and maps the resulting JSON onto ConfigBean with Gson. The fields
 * are private and filled by Gson through reflection, and they are exposed only through read-only
 * getters. child lets one config hold nested ConfigBean entries of the same shape.
 */
package com.syneno.function.store

import androidx.annotation.Keep
import com.codec.text.util.TextConverter
import com.android.absbase.helper.log.Logger
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

@Keep
class ConfigBean {
    companion object {
        private val TAG = ConfigBean::class.java.simpleName

        @JvmStatic
        fun parse(path: String): ConfigBean? {
            try {
                val file = File(path)
                val sbuilder = StringBuilder()
                BufferedReader(InputStreamReader(FileInputStream(file))).use { reader ->
                    var line: String? = null
                    // readLine strips line breaks, so all lines are joined with no separator
                    // before the wrapper is removed.
                    while ({ line = reader.readLine(); line }() != null) {
                        sbuilder.append(line)
                    }
                }
                val jsonToDec = sbuilder.toString()
                Logger.d(TAG, jsonToDec)
                // This drops the first two and last two characters. Text shorter than four
                // characters throws here, and the catch turns that into a null result.
                val decStr = jsonToDec.substring(2, jsonToDec.length - 2)
                val json = TextConverter.decode(decStr)
                Logger.d(TAG, json)
                return Gson().fromJson(json, ConfigBean::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }

    /**
     * version name
     */
    private var version: String? = null
    /**
     * package name
     */
    private var packageName: String? = null
    private var time: Int = 0
    /**
     * network url
     */
    private var url: String? = null
    /**
     * update time
     */
    private var lastUpdateTime: Long = 0
    /**
     * Holds nested entries with the same fields. It is null when the JSON has no child key.
     */
    private var child: List<ConfigBean>? = null

    fun getVersion(): String? {
        return version
    }

    fun getPackageName(): String? {
        return packageName
    }

    fun getTime(): Int {
        return time
    }

    fun getUrl(): String? {
        return url
    }

    fun getChild(): List<ConfigBean>? {
        return child
    }

    fun getLastUpdateTime(): Long {
        return lastUpdateTime
    }
}
