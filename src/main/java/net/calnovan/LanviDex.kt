/*
 * Turns a JSON object string into a flat string map and reduces a URL to its protocol, host and
 * path, logging failures through AnalyticsHub. parseToMap trims the input, then copies every
 * top-level key with its value fetched by getString. unifyUrl returns the input unchanged when it
 * cannot be parsed as a URL.
 */
package net.calnovan

import analytics.AnalyticsHub
import java.net.MalformedURLException
import java.net.URL
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

internal class LanviDex {
    companion object LanviDexUtils {
        fun parseToMap(content: String): MutableMap<String, String>? {
            var objMap: MutableMap<String, String>? = null
            var startPos = 0
            var endPos = content.length - 1

            // 0 while scanning from the front; set to 1 once the first character above ' ' is
            // found, after which the scan moves in from the back.
            var nullCount = 0

            // Trim leading and trailing characters up to ' '
            while (startPos <= endPos) {
                // Example: for "  {} \n", startPos stops at 2 and endPos steps back from 5 to 3,
                // giving "{}"; an all-blank input ends with startPos past endPos and yields an
                // empty string.
                val index = if (nullCount == 0) startPos else endPos
                val flag = content[index] <= ' '
                if (nullCount == 0) {
                    if (!flag) {
                        nullCount = 1
                    } else {
                        startPos++
                    }
                } else {
                    if (!flag) {
                        break
                    } else {
                        endPos--
                    }
                }
            }

            val trimmedContent = content.subSequence(startPos, endPos + 1).toString()

            // Empty input, or input not starting with '{', yields an empty map rather than null;
            // null comes back only when a JSONException is thrown.
            objMap = HashMap<String, String>()
            try {
                if (trimmedContent.isNotEmpty() && trimmedContent[0].equals('{')) {
                    val objResult = JSONObject(trimmedContent)
                    val iterator = objResult.keys()
                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        val everyResult = objResult.getString(key)
                        objMap.put(key, everyResult)
                    }
                }
            } catch (e: JSONException) {
                AnalyticsHub.getLogger().e("LanviDexUtils", e.message.toString())
                objMap = null
            }
            return objMap
        }

        fun unifyUrl(oriUrl: String): String {
            var unifiedUrl = oriUrl
            try {
                val url = URL(oriUrl)
                unifiedUrl = url.protocol + "://" + url.host + url.path
            } catch (e: MalformedURLException) {
                AnalyticsHub.getLogger().e("LanviDexUtils", "unifiedUrl failed!", e)
            }
            return unifiedUrl
        }
    }
}
