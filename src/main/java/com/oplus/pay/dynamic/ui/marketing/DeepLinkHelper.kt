/*
 * Turns a JSON link description from the dynamic layer into a Link model and opens it through
 * MarketingManager. The two exposed entry points differ only in which linkDetail entries they
 * keep: openDeepLink keeps all of them, and openDeepLinkExclude drops those whose linkType is
 * "WEBVIEW". Both need an Activity context and decode the optional ext JSON into a BizExt.
 * parseLink does the JSON parsing for both and returns null when the input is empty or any JSON
 * step throws. In every failure path the entry points log and return instead of throwing.
 */
package com.oplus.pay.dynamic.ui.marketing

import android.app.Activity
import app.modules.ExposedMethod
import dynamic.bridge.DeepLinkOpener
import com.google.gson.reflect.TypeToken
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.marketing.model.response.Link
import com.platform.usercenter.proxy.entity.LinkDataAccount
import org.json.JSONArray
import org.json.JSONObject
import json.GsonHolder

class DeepLinkHelper : DeepLinkOpener {

    class OpenDeepLinkTypeToken : TypeToken<BizExt>()
    class OpenDeepLinkExcludeTypeToken : TypeToken<BizExt>()


    @ExposedMethod
    private fun openDeepLink(context: Any?, linkString: String?, extJson: String?) {
        /**
         * openMarketingLink needs an Activity, so any other context, including null, ends the call
         * quietly with nothing logged.
         */
        if (context !is Activity) return
        /**
         * An empty exclusion list keeps every linkDetail entry.
         */
        val linkPair = parseLink(linkString, listOf())
        val link = linkPair?.second
        if (link != null) {
            val ext: BizExt? = try {
                // A null extJson becomes "", and Gson returns null for empty input, so ext is
                // null. Malformed JSON throws, is logged and also gives null. In both cases the
                // link still opens without ext.
                GsonHolder.gson
                    .fromJson(extJson ?: "", OpenDeepLinkTypeToken().type)
            } catch (e: Exception) {
                PayLogUtil.logError(e.message)
                null
            }
            // The trackId comes from the parsed link JSON, so it is "" when that JSON has no
            // trackId key.
            MarketingManager.openMarketingLink(context, link, link.trackId, ext)
        } else {
            PayLogUtil.logErrorWithTag("DeepLinkLuaHelper", "link is null or empty")
        }
    }

    @ExposedMethod
    private fun openDeepLinkExclude(context: Any?, linkString: String?, extJson: String?) {
        if (context !is Activity) return
        // Example: details of types [APP, WEBVIEW] give a Link holding only the APP entry. If
        // every entry is WEBVIEW, a Link with an empty detail list is still opened.
        val linkPair = parseLink(linkString, listOf("WEBVIEW"))
        val link = linkPair?.second
        if (link != null) {
            val ext: BizExt? = try {
                GsonHolder.gson
                    .fromJson(extJson ?: "", OpenDeepLinkExcludeTypeToken().type)
            } catch (e: Exception) {
                PayLogUtil.logError(e.message)
                null
            }
            MarketingManager.openMarketingLink(context, link, link.trackId, ext)
        } else {
            PayLogUtil.logErrorWithTag("DeepLinkLuaHelper", "link is null or empty")
        }
    }

    /**
     * Returns the trackId paired with the built Link. Callers here use only the second element.
     */
    private fun parseLink(linkString: String?, typeList: List<String>): Pair<String, Link>? {
        if (linkString == null || linkString.isEmpty()) {
            PayLogUtil.logErrorWithTag("DeepLinkLuaHelper", "linkString is null or empty return");
            return null
        }
        return try {
            val linkJSONObject = JSONObject(linkString)
            // "link" wins over "bannerUrlLinkInfo" when both are present. If neither is present,
            // linkJson is "", JSONObject("") throws, and the catch makes the result null.
            val linkJson = if (linkJSONObject.has("link")) {
                linkJSONObject.optString("link")
            } else if (linkJSONObject.has("bannerUrlLinkInfo")) {
                linkJSONObject.optString("bannerUrlLinkInfo")
            } else {
                ""
            }
            PayLogUtil.logError("linkJson:$linkJson")
            // Each field parses linkJson again. A missing key yields "" rather than an error.
            val linkType = JSONObject(linkJson).optString("linkType", "")
            val downloadUrl = JSONObject(linkJson).optString("downloadUrl", "")
            val trackId = JSONObject(linkJson).optString("trackId", "")
            val linkDetail = JSONObject(linkJson).optString("linkDetail", "")
            // A missing or non-array linkDetail makes JSONArray throw, so a link without a detail
            // array is rejected as a whole.
            val linkDetailArray = JSONArray(linkDetail)
            val linkList: MutableList<LinkDataAccount.LinkDetail> = ArrayList()
            var i = 0
            val max = linkDetailArray.length()
            while (i <= max - 1) {
                // getJSONObject throws for a non-object element, which discards the entire link,
                // not just that entry.
                val linkDetailItem = linkDetailArray.getJSONObject(i)
                val linkTypeElement = linkDetailItem?.optString("linkType", "")
                // Skip link types listed in typeList
                if (typeList.isNotEmpty() && typeList.contains(linkTypeElement)) {
                    // The index must advance before continue, or the while loop would revisit the
                    // same element forever.
                    i++
                    continue
                }
                val osVersion = linkDetailItem?.optString("osVersion", "")
                val appVersion = linkDetailItem?.optString("appVersion", "")
                val packageName = linkDetailItem?.optString("packageName", "")
                val linkUrl = linkDetailItem?.optString("linkUrl", "")
                val item = LinkDataAccount.LinkDetail()
                item.linkType = linkTypeElement
                item.osVersion = osVersion
                item.appVersion = appVersion
                item.packageName = packageName
                item.linkUrl = linkUrl
                item.osVersion = osVersion
                linkList.add(item)
                i++
            }
            // The first two constructor arguments are given an empty list and an empty string.
            // Only the download URL, details, type and trackId come from the JSON.
            val link = Link(emptyList(), "", downloadUrl, linkList, linkType, trackId)
            Pair(trackId, link)
        } catch (e: Exception) {
            PayLogUtil.logExceptionWithTag("DeepLinkLuaHelper", e)
            null
        }
    }
}
