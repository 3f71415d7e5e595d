/*
 * Launches this app's own recharge screen, reads back the JSON result it produces, fetches coin
 * detail data and uploads tracking events for the detail page. startRecharge packs a ReChargeParam
 * into an Intent whose action is the SENSOR_ACTION meta-data value plus a decoded suffix. The
 * Intent is limited to the caller's package. parseRechargeResponse later turns the returned string
 * into a ReChargeResponse, mapping errCode to English text through errorMessage. The object keeps
 * no mutable state: the decoded suffix and cashier code are computed once, when the object is
 * first used, and every call shares them.
 */
package com.oplus.pay.subscription.usecase

import account.CoCoinDetailParam
import app.analytics.PayEventParams
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import app.appinfo.AppInfo
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.util.digest.DigestHelper
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.subscription.model.ReChargeParam
import com.oplus.pay.subscription.model.ReChargeResponse
import com.oplus.pay.subscription.model.response.CoCoinDetailResponse
import com.platform.usercenter.trace.rumtime.AutoTrace
import json.GsonHolder as JsonSerializer
import org.json.JSONObject
import subscription.repository.SubscriptionRepositoryImpl

object CoCoinUseCase {
    /**
     * Key and value of the only entry that chargeSceneJson writes; the result rides inside every
     * ReChargeParam built here.
     */
    private const val CHARGE_SCENE_KEY = "charge_scene"

    private const val CHARGE_SCENE_VAL = "subscriber_recharge_scene"

    /**
     * Intent extra keys filled by startRecharge, mostly from ReChargeParam fields; JUMP_PLUGIN_ID
     * gets a fixed string.
     */
    private const val SINGLE_METHOD_SHOW_CP_SMS_CHANNEL = "single_show_sms"

    private const val SINGLE_METHOD_USE_CACHE_CHANNEL = "single_use_cache_channel"

    private const val JUMP_PLUGIN_ID = "jump_plugin_id"

    private const val SINGLE_METHOD_AUTO_CHANNEL = "single_auto_channel"

    private const val PAY_PARAMS = "payParams"

    private const val CHARGE_LOWER_LIMIT = "charge_lower_limit"

    init {
        // 返回值未使用
        DigestHelper.decode("", 8)
    }

    /**
     * Computed once when the object is initialized and appended to the SENSOR_ACTION meta-data
     * string to form the Intent action.
     */
    private val sensorActionSuffix = DigestHelper.decode("", 8)

    /**
     * Passed into every ReChargeParam that startRecharge builds.
     */
    private val cashierCode = DigestHelper.decodeString("")

    fun fetchCoCoinDetail(params: CoCoinDetailParam): LiveData<Resource<CoCoinDetailResponse>> {
        // A new repository is created on each call and nothing is cached here; the caller observes
        // the returned LiveData.
        val repository = SubscriptionRepositoryImpl()
        return repository.getCoCoinDetail(params)
    }

    fun trackKebiDetailPage(scene: String, token: String) {
        AutoTrace.get().upload(PayEventParams.kebiDetailPageView(scene, token))

    }

    fun trackKebiDetailRefund(reqPkg: String, token: String) {
        AutoTrace.get().upload(PayEventParams.kebiDetailRefundClick(reqPkg, token))

    }

    /**
     * 跳转充值页面，返回是否成功启动
     */
    fun startRecharge(
        activity: Activity,
        countryCode: String, currencyCode: String,
        partnerId: String, token: String,
        mAmount: Double
    ): Boolean {

        // China builds send "1"; other builds send an empty string.
        val singleVersion: String = if (BizHelper.isFlavorChina()) "1" else ""
        // The charge and caller package are both this app's package, the same package the Intent
        // is restricted to below.
        val chargePkg = activity.packageName
        val callerPkg = activity.packageName
        val versionName: String =
            AppInfo.helper.getVersionName(AppContext.requiredContext)
        val reChargeParam = ReChargeParam(
            countryCode,
            currencyCode,
            currencyCode,
            "",
            "",
            singleVersion,
            partnerId,
            token,
            cashierCode,
            "",
            "",
            chargePkg,
            mAmount,
            0,
            0,
            callerPkg,
            versionName,
            chargeSceneJson()
        )
        // The action string is the meta-data value followed by sensorActionSuffix; setPackage
        // below keeps resolution inside this app.
        val sensorAction = AppInfo.helper.getMetaDataString(
            AppContext.requiredContext,
            "SENSOR_ACTION"
        ) + sensorActionSuffix

        val intent = Intent(sensorAction)
        val payParamsBundle = Bundle()
        if (!TextUtils.isEmpty(reChargeParam.mAutoOrderChannel)) {
            intent.putExtra(SINGLE_METHOD_AUTO_CHANNEL, reChargeParam.mAutoOrderChannel)
        }
        intent.setPackage(activity.packageName)
        // This must be set before toJson below so that the start time is part of the serialized
        // payParams.
        reChargeParam.sdkStartTime = System.currentTimeMillis()
        intent.putExtra(SINGLE_METHOD_SHOW_CP_SMS_CHANNEL, reChargeParam.mShowCpSmsChannel)
        intent.putExtra(SINGLE_METHOD_USE_CACHE_CHANNEL, reChargeParam.mUseCachedChannel)
        intent.putExtra(JUMP_PLUGIN_ID, "1001")
        // The whole parameter object travels as one JSON string under payParams, and the lower
        // limit is also sent on its own as a float.
        payParamsBundle.putString(
            PAY_PARAMS,
            JsonSerializer.toJson(reChargeParam)
        )
        payParamsBundle.putFloat(CHARGE_LOWER_LIMIT, reChargeParam.mChargeLimit)

        intent.putExtras(payParamsBundle)
        // Any launch failure, such as no activity matching the action, is logged and reported as
        // false instead of thrown.
        try {
            activity.startActivity(intent)
            return true
        } catch (e: Exception) {
            Log.i("ReChargeUseCase", e.message.toString())
        }
        return false
    }

    /**
     * Maps result codes to English text; 1010, 1100 and 5555 all give "payment failed", and an
     * unlisted code such as 1006 gets "unknown result", the same text as 1005.
     */
    private fun errorMessage(errorCode: Int): String {
        return when (errorCode) {
            1001 -> "success"
            1002 -> "orderId repeat"
            1003 -> "over max limit"
            1004 -> "cancel"
            1005 -> "unknown result"
            1007 -> "no update in version"
            1010, 1100, 5555 -> "payment failed"
            1012 -> "payment is being processed"
            1200 -> "signature error"
            1201 -> "missing parameters"
            5000 -> "amount error"
            5001 -> "system error"
            5002 -> "insufficient balance"
            5003 -> "parameters error"
            5004 -> "user does not exit"
            5005 -> "login authentication failed"
            5006 -> "merchant orderId repeat"
            50000 -> "query order successfully"
            50001 -> "query order failed"
            50002 -> "query order result is unknown"
            40000 -> "direct payment success"
            40001 -> "direct payment failed"
            40002 -> "direct payment result is unknown"
            30000 -> "query balance successfully"
            30001 -> "query balance failed"
            30002 -> "query balance result is unknown"
            else -> "unknown result"
        }
    }

    /**
     * Returns null for null or blank input; trim drops spaces and control characters. The response
     * object exists before parsing starts, so malformed JSON or a missing errCode still returns a
     * response with whatever was set before the failure. For example, "{}" throws at getInt and
     * yields an empty response.
     */
    fun parseRechargeResponse(
        rechargeResult: String?
    ): ReChargeResponse? {
        var rechargeResponse: ReChargeResponse? = null
        if (rechargeResult != null && rechargeResult.trim { it <= ' ' } != "") {
            try {
                rechargeResponse = ReChargeResponse()
                val jsonObject = JSONObject(rechargeResult)
                rechargeResponse.mErrorCode = jsonObject.getInt("errCode")
                rechargeResponse.mMsg = errorMessage(rechargeResponse.mErrorCode)
                // The order, payChannel, msg and deepLink keys are optional; an absent key leaves
                // its field unset.
                if (jsonObject.has("order")) {
                    rechargeResponse.mOder = jsonObject.getString("order")
                }
                if (jsonObject.has("payChannel")) {
                    rechargeResponse.mPayChannel = jsonObject.getString("payChannel")
                }
                if (jsonObject.has("msg")) {
                    rechargeResponse.mRawMsg = jsonObject.getString("msg")
                }
                // Falls back to the raw msg when no text was mapped. getString throws if msg is
                // absent, and the catch below absorbs that.
                if (TextUtils.isEmpty(rechargeResponse.mMsg) || rechargeResponse.mMsg == "") {
                    rechargeResponse.mMsg = jsonObject.getString("msg")
                }
                if (jsonObject.has("deepLink")) {
                    rechargeResponse.mDeepLink = jsonObject.getString("deepLink")
                }
            } catch (throwable: Throwable) {
                PayLogUtil.logE("ReChargeUseCase", throwable.message.toString())
            }
        }
        return rechargeResponse
    }

    /**
     * Produces {"charge_scene":"subscriber_recharge_scene"}, which startRecharge passes as the
     * last ReChargeParam argument.
     */
    private fun chargeSceneJson(): String {
        val jsonObject = JSONObject()
        jsonObject.put(CHARGE_SCENE_KEY, CHARGE_SCENE_VAL)
        return jsonObject.toString()
    }


}
