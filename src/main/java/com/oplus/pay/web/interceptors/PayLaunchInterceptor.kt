/*
 * Handles a launch-activity JS API call. It parses the request's linkInfo JSON into a
 * LinkDataAccount, checks that account with AccountVerifier against the calling activity, and then
 * reports the converted link. The result map holds an error code when verification fails and one
 * marker entry when it passes. The result is null when parsing throws or no activity is present.
 */
package com.oplus.pay.web.interceptors

import com.google.gson.Gson
import com.oplus.pay.basic.PayLogUtil
import com.platform.usercenter.proxy.entity.LinkDataAccount
import com.oplus.pay.opensdk.web.util.LogUtil
import app.holder.BizEventReporter
import account.AccountVerifier
import app.payment.link.LinkConverter
import jsapi.vip.LaunchActivityHandler
import webcallback.WebViewCallback
import jsbridge.JsApiRequest
import org.json.JSONObject

class PayLaunchInterceptor(
    countryCode: String,
    private val callback: WebViewCallback? = null,
) : LaunchActivityHandler(){

    override fun parseParams(
        request: JsApiRequest?,
        obj: JSONObject?,
    ): Map<String, String>? {
        val gson= Gson()
        val linkInfo = obj?.optString("linkInfo")
        PayLogUtil.logDebugWithTag(
            "PayLaunchInterceptor",
            "linkInfo  is $linkInfo"
        )
        return try {
          val  linkDataAccount=gson.fromJson(linkInfo, LinkDataAccount::class.java)
            // Without an activity, run is skipped and null is returned; the return inside the
            // block exits parseParams directly.
            request?.activity?.run {
                val verifyResult = AccountVerifier.verify(this, linkDataAccount)
                LogUtil.log("PayLaunchInterceptor:verifyResult result:$verifyResult" + ".isValid ")
                //账号校验未通过时拦截
                if (!verifyResult.isValid) {
                    // A null verifier code falls back to the fixed default.
                    return hashMapOf("code" to (verifyResult.code ?: "6001"))
                }
                //上报跳转链接
                try{
                    // Reporting failures are only logged, so they never block a passing
                    // verification.
                    val link = linkDataAccount.getLinkDetail()?.let { LinkConverter.convert(it) }
                    link?.let { it1 -> request?.activity?.let { it2 -> BizEventReporter.report(it2, it1) } }
                }catch (e: Exception) {
                    PayLogUtil.logError("e "+e.message)
                }
                hashMapOf("KEY" to "TURE")
            }
        } catch (e: Throwable) {
            null
        }
    }
}
