package com.oplus.pay.opensdk.web.jsapi

import android.content.Intent
import android.text.TextUtils
import androidx.annotation.Keep
import an.CashierContextStore
import com.heytap.webview.extension.jsapi.JsApi
import com.oplus.pay.opensdk.web.util.LogUtil
import com.oplus.pay.basic.util.digest.DigestHelper
import com.oplus.web.container.comunication.jsapi.BaseJsApiExecutor
import com.oplus.web.container.safe.model.HostSecurity
import com.oplus.web.container.safe.model.HostSecurityLevel
import app.webbridge.BroadcastUtil
import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest
import org.json.JSONException
import org.json.JSONObject

/**
 * JumpCashier JS API Executor.
 *
 * This API jumps to cashier UI via broadcast.
 * It sends a broadcast event to trigger cashier flow.
 *
 * Received parameters from H5 JS call:
 * - prePayToken (必传)
 * - mPartnerId (必传)
 * - mCountryCode (必传)
 * - userRegisterCountry (可选)
 * - mCurrencyName (可选)
 * - mToken (必传)
 */
@JsApi(
    method = "jumpCashier",
    product = "pay"
)
@HostSecurity(level = HostSecurityLevel.HIGH)
@Keep
class JumpCashierExecute : BaseJsApiExecutor() {

    companion object {
        private const val TAG = "JumpCashierExecute"
        private val ACTION_JUMP_CASHIER = DigestHelper.decode("", 8)

        /**
         * Intent extra key for the serialized parameters.
         */
        private const val EXTRA_PARAMS = "params"

        // Parameter keys used in JS call and broadcast intent.
        private const val PARAM_PRE_PAY_TOKEN = "prePayToken"
        private const val PARAM_PARTNER_ID = "mPartnerId"
        private const val PARAM_COUNTRY_CODE = "mCountryCode"
        private const val PARAM_USER_REGISTER_COUNTRY = "userRegisterCountry"
        private const val PARAM_CURRENCY_NAME = "mCurrencyName"
        private const val PARAM_TOKEN = "mToken"
    }

    /**
     * Jump to cashier by sending broadcast.
     *
     * @param request JS api request
     * @param params JS api params
     * @param callback js callback
     */
    @Throws(JSONException::class)
    private fun jumpToCashier(request: JsApiRequest?, params: JsApiParams?, callback: JsApiCallback?) {
        // Get parameters passed from JS call
        val prePayToken = params?.getString(PARAM_PRE_PAY_TOKEN)
        val mPartnerId = params?.getString(PARAM_PARTNER_ID)
        val mCountryCode = params?.getString(PARAM_COUNTRY_CODE)
        val userRegisterCountry = params?.getString(PARAM_USER_REGISTER_COUNTRY) ?: ""
        val mCurrencyName = params?.getString(PARAM_CURRENCY_NAME)
        val mToken = params?.getString(PARAM_TOKEN)

        // The token itself is never written to the log
        val maskedPrePayToken = if (prePayToken.isNullOrEmpty()) prePayToken else "***"
        LogUtil.d("JumpCashierExecute ${PARAM_PRE_PAY_TOKEN}=$maskedPrePayToken, ${PARAM_PARTNER_ID}=$mPartnerId, " +
                "${PARAM_COUNTRY_CODE}=$mCountryCode, ${PARAM_USER_REGISTER_COUNTRY}=$userRegisterCountry")

        // Validate required parameters
        if (prePayToken.isNullOrEmpty()) {
            LogUtil.w("JumpCashierExecute $PARAM_PRE_PAY_TOKEN is empty")
            callback?.onError(-1, "$PARAM_PRE_PAY_TOKEN is required", JSONObject().apply {
                put("error", "$PARAM_PRE_PAY_TOKEN is required")
            })
            return
        }

        if (mPartnerId.isNullOrEmpty()) {
            LogUtil.w("JumpCashierExecute $PARAM_PARTNER_ID is empty")
            callback?.onError(-1, "$PARAM_PARTNER_ID is required", JSONObject().apply {
                put("error", "$PARAM_PARTNER_ID is required")
            })
            return
        }

        if (mCountryCode.isNullOrEmpty()) {
            LogUtil.w("JumpCashierExecute $PARAM_COUNTRY_CODE is empty")
            callback?.onError(-1, "$PARAM_COUNTRY_CODE is required", JSONObject().apply {
                put("error", "$PARAM_COUNTRY_CODE is required")
            })
            return
        }

        // Validate mToken (required field)
        if (mToken.isNullOrEmpty()) {
            LogUtil.w("JumpCashierExecute $PARAM_TOKEN is empty")
            callback?.onError(-1, "$PARAM_TOKEN is required", JSONObject().apply {
                put("error", "$PARAM_TOKEN is required")
            })
            return
        }

        // mCurrencyName is optional, default to empty string if not provided
        val currencyName = if (mCurrencyName.isNullOrEmpty()) "" else mCurrencyName

        try {
            // Build JSON object with parameters for the cashier
            val jsonParams = JSONObject().apply {
                put(PARAM_PRE_PAY_TOKEN, prePayToken)
                put(PARAM_PARTNER_ID, mPartnerId)
                put(PARAM_COUNTRY_CODE, mCountryCode)
                put(PARAM_USER_REGISTER_COUNTRY, userRegisterCountry)
                put(PARAM_CURRENCY_NAME, currencyName)  // 可选字段
                put(PARAM_TOKEN, mToken)                // 必填字段
            }

            // Save the Activity context.
            request?.activity?.let { activity ->
                CashierContextStore.save(activity)
                LogUtil.d("JumpCashierExecute Activity context saved")
            }

            // Build broadcast intent.
            val intent = Intent(ACTION_JUMP_CASHIER).apply {
                val appPackage = request?.activity?.packageName ?: ""

                LogUtil.d("appPackage: $appPackage")

                if (!TextUtils.isEmpty(appPackage)) {
                    setPackage(appPackage)
                }
                putExtra(EXTRA_PARAMS, jsonParams.toString())
            }

            // Send broadcast
            request?.activity?.applicationContext?.let { context ->
                BroadcastUtil.sendPackageBroadcast(context, intent)
                LogUtil.i("JumpCashierExecute sendBroadcast success: $ACTION_JUMP_CASHIER")

                // Success callback
                callback?.onSuccess(JSONObject().apply {
                    put("success", true)
                    put("message", "Jump cashier broadcast sent")
                })
            } ?: run {
                LogUtil.w("JumpCashierExecute context is null")
                callback?.onError(-1, "Context is null")
            }
        } catch (e: Exception) {
            LogUtil.w("JumpCashierExecute jumpCashier failed: ${e.message}")
            callback?.onError(-1, "Failed to jump cashier: ${e.message}")
        }
    }

    override fun handleJsApi(request: JsApiRequest?, params: JsApiParams?, callback: JsApiCallback?) {
        try {
            LogUtil.d("JumpCashierExecute handleJsApi start")
            jumpToCashier(request, params, callback)
        } catch (e: Throwable) {
            LogUtil.w("JumpCashierExecute handleJsApi error: ${e.message}")
            callback?.onError(-1, "jumpCashier error: ${e.message}")
        }
    }
}
