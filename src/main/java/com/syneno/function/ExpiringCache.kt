/*
 * Stores values under string keys and drops each one after a delay, 60 seconds by default. put2
 * stores the value and posts a delayed message to a main-looper Handler, whose callback removes
 * the key, so expiry always runs on the main thread.
 */
package com.syneno.function

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.util.concurrent.ConcurrentHashMap

// 自定义带主线程、自动清理，适应所有类型
object ExpiringCache : Handler.Callback{
    private val cache = ConcurrentHashMap<String, Any>()
    private val handler: Handler = Handler(Looper.getMainLooper(), this)


    override fun handleMessage(msg: Message?): Boolean {
        if(msg != null && msg.what == 1){
            val bObj = msg.obj
            if(bObj is String){
                cache.remove(bObj)
            }
        }
        return true
    }
    private fun scheduleRemoval(key: String, delay: Long) {
        val msg = Message.obtain()
        msg.what = 1
        msg.obj = key
        handler.sendMessageDelayed(msg, delay)

    }

    /**
     * Earlier removal messages are not cancelled, so putting the same key again still expires at
     * the first pending deadline.
     */
    fun put2(key: String, data: Any, delay: Long = 60_000) {
        cache[key] = data
        scheduleRemoval(key, delay)

    }

    fun remove(key: String) : Any? {
        return cache.remove(key)
    }

}
