package com.oplus.pay.trade.utils

import android.annotation.SuppressLint

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

/**
 * 功能描述：时间标签工具类
 */
object TimeTagUtil {
    // 间隔的标签 map
    private val timeTagMap = HashMap<String, Long>()

    /** 格式化时间 **/
    @JvmStatic
    @SuppressLint("SimpleDateFormat")
    fun formatTime(time: Long, format: String): String {
        val date = Date(time)
        // A new formatter is made on every call, so no SimpleDateFormat instance is shared between
        // callers. It reads time in UTC, so a duration (its caller's countdown) shows without a zone offset.
        return SimpleDateFormat(format, Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
    }

    /** 获取间隔时间  自动更新tag **/
    @JvmStatic
    fun measureElapsedAndRecord(tag: String): Long {
        return measureElapsed(tag, needUpdate = true)
    }

    /**
     * 获取间隔时间 (毫秒值)
     *
     * @param tag        时间标签，一般都可以取 XXX.class.getName()
     * @param needUpdate 是否需要更新 tag
     * @return 毫秒值
     */
    @JvmStatic
    fun measureElapsed(tag: String, needUpdate: Boolean): Long {
        return try {
            // The first call for a tag only stores the current time and returns 0. Real intervals
            // start from the second call.
            if (!hasTag(tag)) {
                recordTag(tag)
                return 0
            }
            val lastTime = getTagTime(timeTagMap, tag)
            val currentTime = System.currentTimeMillis()
            // With update, each call measures from the previous call. For example, recorded at
            // 1000 and called at 1500, it returns 500 and the next start becomes 1500. Without
            // update, calls keep measuring from the same start.
            if (needUpdate) {
                putTagTime(timeTagMap, tag, currentTime)
            }
            currentTime - lastTime
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /** 获取对应标签的 存储时间 **/
    @JvmStatic
    private fun getTagTime(timeTag: Map<String, Long>, tag: String): Long {
        return try {
            var time: Long = 0
            // An absent tag reads as 0.
            if (timeTag[tag] != null) {
                time = timeTag[tag]!!
            }
            time
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /** 判断 Map 中是否有 标签 **/
    @JvmStatic
    fun hasTag(tag: String): Boolean {
        return timeTagMap.containsKey(tag)
    }

    /** 更新 Map 中对应的 标签时间 **/
    @JvmStatic
    private fun putTagTime(timeTag: MutableMap<String, Long>, tag: String, time: Long) {
        try {
            timeTag[tag] = time
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 当前时间存入 Map **/
    @JvmStatic
    fun recordTag(tag: String) {
        timeTagMap[tag] = System.currentTimeMillis()
    }

}
