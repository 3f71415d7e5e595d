/*
 * Runs an account-centre risk verification for the host app. verify reads four settings from the
 * app's manifest meta-data and rejects the call when any of them is missing; otherwise it passes
 * them to startVerify. startVerify builds a VerifyParam and starts AcVerifyAgent's verification
 * from the given activity. The agent's result is copied into a JSONObject and mapped to one
 * VerifyCallback method. Failures use these codes: -2 for missing configuration, -3 for a failed
 * verification carrying the agent's message, -4 for an exception thrown by startVerify, and -5 for
 * an app version that cannot verify.
 */
package com.oplus.pay.opensdk.galvoza.util

import android.app.Activity
import android.content.pm.PackageManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.platform.usercenter.sdk.verifysystembasic.AcVerifyAgent
import com.platform.usercenter.sdk.verifysystembasic.data.AcVerifyResultData
import com.platform.usercenter.sdk.verifysystembasic.data.VerifyParam
import com.oplus.pay.opensdk.statistic.helper.StatisticLogger
import com.oplus.pay.opensdk.statistic.helper.StatisticLogger as GalvoZaLogger
import org.json.JSONObject

object AccountVerifyHelper {

    /**
     * Robust patch hook shared by this object's methods; each method passes it to PatchProxy, and
     * when a patch reports it is supported, the method returns without running its own body.
     */
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * Receives the outcome of verify; the configuration path, the exception path and the
     * agent-result path each end in one call to one of these three methods.
     */
    interface VerifyCallback {
        /**
         * 验证成功
         *
         * @param result 账户中心返回的JSON结果，包含 businessId、ticket、code、msg
         */
        fun onSuccess(result: JSONObject)

        /**
         * 验证失败
         */
        fun onFailure(errorCode: Int, errorMsg: String)

        /**
         * 用户取消
         */
        fun onCancel()
    }

    /**
     * 账户中心风控验证
     */
    private fun startVerify(userToken: String, bizK: String, bizS: String, businessId: String, appId: String, verifyCallback: VerifyCallback, activity: Activity) {
        if (PatchProxy.proxy(arrayOf<Any?>(userToken, bizK, bizS, businessId, appId, verifyCallback, activity), this, changeQuickRedirect, false, 7000, arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, VerifyCallback::class.java, Activity::class.java), Void.TYPE).isSupported) {
            return
        }
        // operateType is fixed to "VERIFY_TYPE"; every other value comes from verify, which has
        // already rejected null or empty ones.
        val data = VerifyParam.Builder()
            .userToken(userToken)
            .bizk(bizK)
            .bizs(bizS)
            .businessId(businessId)
            .userToken(userToken)
            .appId(appId)
            .operateType("VERIFY_TYPE")
            .create()
        // The lambda runs when the agent reports back, and only then is the caller's
        // VerifyCallback invoked.
        AcVerifyAgent.startVerifyForResult(activity, data) { result: AcVerifyResultData ->
            if (PatchProxy.proxy(arrayOf<Any?>(verifyCallback, result), null, changeQuickRedirect, true, 7001, arrayOf<Class<*>>(VerifyCallback::class.java, AcVerifyResultData::class.java), Void.TYPE).isSupported) {
                return@startVerifyForResult
            }
            // The JSON handed to onSuccess carries the agent's businessId, ticket, code and msg as
            // returned.
            JSONObject().apply {
                put("businessId", result.businessId)
                put("ticket", result.ticket)
                put("code", result.code)
                put("msg", result.msg)
                GalvoZaLogger.log(result.toText())
                // Code mapping: -200 is success, -5006 becomes failure -5, and -5002 is a user
                // cancel. Any other code becomes failure -3 with the agent's msg, so code -1 with
                // msg "x" gives onFailure(-3, "x").
                when (result.code) {
                    -200 -> {
                        verifyCallback.onSuccess(this)
                    }
                    -5006 -> {
                        verifyCallback.onFailure(-5, "The current APP version is too low and does not support verification")
                    }
                    -5002 -> {
                        verifyCallback.onCancel()
                    }
                    else -> {
                        verifyCallback.onFailure(-3, result.msg)
                    }
                }
            }
        }
    }

    /**
     * 风控校验流程
     */
    fun verify(activity: Activity, userToken: String, verifyCallback: VerifyCallback) {
        if (PatchProxy.proxy(arrayOf<Any?>(activity, userToken, verifyCallback), this, changeQuickRedirect, false, 6999, arrayOf<Class<*>>(Activity::class.java, String::class.java, VerifyCallback::class.java), Void.TYPE).isSupported) {
            return
        }
        var bizK: String? = null
        var bizS: String? = null
        var businessId: String? = null
        var appId = ""
        try {
            // GET_META_DATA is needed for metaData to be filled in; a NameNotFoundException from
            // this lookup is caught below and reported as -2.
            val applicationInfo = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            val bundle = applicationInfo.metaData
            // A missing meta-data block is reported exactly like missing keys: onFailure(-2, "sdk
            // ini failed").
            if (bundle == null) {
                GalvoZaLogger.log("The <meta-data> block was not found in AndroidManifest.xml.")
                verifyCallback.onFailure(-2, "sdk ini failed")
                return
            }
            bizK = bundle.getString("com.oplus.pay.opensdk.galvoza.BIZ_K")
            bizS = bundle.getString("com.oplus.pay.opensdk.galvoza.BIZ_S")
            businessId = bundle.getString("com.oplus.pay.opensdk.galvoza.BUSINESS_ID")
            // When APP_ID is absent or not an int, appId stays "", which the isEmpty check below
            // rejects.
            appId = (bundle.get("com.oplus.pay.opensdk.galvoza.APP_ID") as? Int)?.toString() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            GalvoZaLogger.log("Cannot get application info.")
            verifyCallback.onFailure(-2, "sdk ini failed")
            return
        }
        // Each value must be non-null and non-empty. After this check Kotlin smart-casts bizK,
        // bizS and businessId to String, which is what lets them be passed to startVerify.
        if (bizK.isNullOrEmpty() || bizS.isNullOrEmpty() || businessId.isNullOrEmpty() || appId.isEmpty()) {
            val errorMsg = "(BIZ_K, BIZ_S, BUSINESS_ID, APP_ID) not configured"
            GalvoZaLogger.log(errorMsg)
            verifyCallback.onFailure(-2, "sdk ini failed")
            return
        }
        // Exceptions thrown while startVerify runs in this call end up here. They are logged and
        // reported as -4, with the exception's simple class name and message.
        try {
            startVerify(userToken, bizK, bizS, businessId, appId, verifyCallback, activity)
        } catch (e: Exception) {
            StatisticLogger.logError("AccountVerifyHelper " + e.message)
            verifyCallback.onFailure(-4, "Exception type: " + e.javaClass.simpleName + " message:" + (e.message ?: "") + " ")
        }
    }
}
