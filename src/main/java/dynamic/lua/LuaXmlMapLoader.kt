/*
 * Builds a flat string-to-string map from a JSON object, read either from an assets file or from a
 * byte array supplied by RapidManager. getLuaXmlMap uses only the assets copy.
 * getLuaXmlMapWithFallback tries the sandbox file under other/ first and the root-level file
 * second. Keys are copied in the JSON object's iteration order, and each value is read with
 * getString.
 */
package dynamic.lua

import android.content.Context
import com.heytap.nearx.dynamicui.RapidManager
import com.oplus.pay.basic.PayLogUtil
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import org.json.JSONObject

/**
 * @Description lua 界面映射表加载器
 */
object LuaXmlMapLoader {

    /**
     * 从assets 文件读取JSON 文件
     */
    private fun readAssetsJson(context: Context, fileName: String): Map<String, String> {
        val map = mutableMapOf<String, String>()
        try {
            context.assets.open(fileName).use { inputStream ->
                if (inputStream != null) {
                    val bufferedReader = BufferedReader(InputStreamReader(inputStream))
                    val stringBuilder = StringBuilder()
                    var line: String?
                    while (bufferedReader.readLine().also { line = it } != null) {
                        stringBuilder.append(line).append("\n")
                    }
                    val jsonObject = JSONObject(stringBuilder.toString())
                    val keys = jsonObject.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val value = jsonObject.getString(key)
                        map[key] = value
                        PayLogUtil.e("DynamicJsonFile", "readAssets==>$key:${map[key]}")
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a missing file or malformed JSON, is logged, and the map is
            // returned as filled so far, possibly empty.
            PayLogUtil.e("DynamicJsonFile", e)
        }
        return map
    }

    /**
     * 从动态沙箱文件读取 JSON 文件
     */
    private fun readSandboxJson(fileName: String): Map<String, String> {
        val map = mutableMapOf<String, String>()
        val fileArray = RapidManager.getInstance().getFileArray(fileName)
        if (fileArray != null && fileArray.isNotEmpty()) {
            val jsonString = String(fileArray, StandardCharsets.UTF_8)
            // Unlike the assets reader, there is no catch here, so malformed JSON throws out to
            // the caller.
            val jsonObject = JSONObject(jsonString)
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = jsonObject.getString(key)
                map[key] = value
                PayLogUtil.e("DynamicJsonFile", "readSandBox==>$key:${map[key]}")
            }
        }
        return map
    }

    /**
     * lua xml映射表
     */
    fun getLuaXmlMap(context: Context): Map<String, String> {
        return readAssetsJson(context, "thunderview/json/luaxml_map.json")
    }

    /**
     * 优先从动态沙箱 other 目录读取 lua xml映射表，找不到就读取沙箱根目录下的映射表
     */
    fun getLuaXmlMapWithFallback(): Map<String, String> {
        var map = readSandboxJson("other/luaxml_map.json")
        //为空时读取根目录下的映射表
        if (map.isEmpty()) {
            map = readSandboxJson("luaxml_map.json")
        }
        return map
    }
}
