/*
 * Resolves the dynamic UI version number. getLocalDynamicVersion prefers a cached value written by
 * saveLocalDynamicVersion, and otherwise falls back to the "version" field of desc.json in assets.
 * readDescDynamicVersion reads the same field from bytes supplied by RapidManager. Every read path
 * yields 0 when the data is missing or cannot be parsed.
 */
package dynamic.lua

import android.content.Context
import com.heytap.nearx.dynamicui.RapidManager
import com.oplus.pay.basic.PayLogUtil
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import org.json.JSONObject
import pay.storage.CacheHelper

/**
 * @Description 版本号读取，更新
 */
object DynamicVersionHelper {

    /**
     * 获取存在本地的动态化版本号
     */
    fun getLocalDynamicVersion(context: Context): Int {
        //优先读取本地已经更新的版本号
        val updatedLocalVersion = getUpdatedDynamicVersion()
        PayLogUtil.d("DynamicVersionHelper", "updatedLocalVersion:${updatedLocalVersion}")
        // Only a positive cached value wins, so a stored 0 or a negative number falls through to
        // the assets file.
        if (updatedLocalVersion > 0) {
            return updatedLocalVersion
        }
        //从assets获取
        val stringBuilder = StringBuilder()
        var dynamicVersion = 0
        try {
            // A missing asset or malformed JSON throws here and is caught below, which leaves the
            // version at 0; use closes the stream either way.
            context.assets.open("thunderview/other/desc.json").use { inputStream ->
                if (inputStream != null) {
                    val bufferedReader = BufferedReader(InputStreamReader(inputStream))
                    var line: String?
                    while (bufferedReader.readLine().also { line = it } != null) {
                        stringBuilder.append(line).append("\n")
                    }
                }
                val jsonObject = JSONObject(stringBuilder.toString())
                dynamicVersion = jsonObject.optInt("version", 0)
            }
        } catch (e: Exception) {
            PayLogUtil.e("DynamicVersionHelper", e)
        }
        PayLogUtil.d("DynamicVersionHelper", "LocalVersion:${dynamicVersion}")
        return dynamicVersion
    }


    private fun getUpdatedDynamicVersion(): Int {
        return CacheHelper.open()
            .getInt("key_update_dynamic_version", 0)
    }

    /**
     * 更新本地的动态化版本号
     */
    fun saveLocalDynamicVersion(dynamicVersion: Int) {
        PayLogUtil.d("DynamicVersionHelper", "updateLocalDynamicVersion:$dynamicVersion")
        // When putInt returns null, apply is skipped and nothing is stored.
        CacheHelper.open()
            .putInt("key_update_dynamic_version", dynamicVersion)
            ?.apply()
    }

    /**
     * 从沙箱中读取动态化版本号
     */
    fun readDescDynamicVersion(): Int {
        var dynamicVersion = 0
        val fileArray = RapidManager.getInstance().getFileArray("other/desc.json")
        // A null or empty array skips parsing and returns 0, and parse failures inside runCatching
        // are dropped without a log entry.
        if (fileArray != null && fileArray.isNotEmpty()) {
            val jsonString = String(fileArray, StandardCharsets.UTF_8)
            runCatching {
                val jsonObject = JSONObject(jsonString)
                dynamicVersion = jsonObject.optInt("version", 0)
            }
        }
        PayLogUtil.d("DynamicVersionHelper", "CouldDynamicVersion:$dynamicVersion")
        return dynamicVersion
    }
}
