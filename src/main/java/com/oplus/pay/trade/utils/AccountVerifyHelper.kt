/*
 * Starts risk-control real-name verification. startAccountVerify reads the verification config and
 * requires appId, bizk, bizs and businessId to be non-empty. It then launches the SDK through
 * AssetsHelper, with an AccountVerifyCallback that later reports the outcome to nextActionFunc.
 * Each early exit logs an error and uploads a config-error trace, and nextActionFunc is never
 * called on those paths. The two code checks let callers classify codes that come back through
 * nextActionFunc.
 */
package com.oplus.pay.trade.utils

import android.app.Activity
import app.analytics.CashierEvents
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.subscription.AssetsHelper
import com.platform.usercenter.trace.rumtime.AutoTrace

object AccountVerifyHelper {
    /**
     * 风控认证实名接口
     */
    fun startAccountVerify(
        activity: Activity,
        processToken: String,
        token: String,
        nextActionFunc: (String, String, String) -> Unit
    ) {
        // Without config the method ends before any SDK call, and processToken ties the error
        // trace to this payment flow.
        val info = ConfigHelper.getRiskAccountAuthInfo() ?: run {
            PayLogUtil.logErrorWithTag(
                "AccountVerifyHelper",
                "config is null,pls check"
            )
            AutoTrace.get().upload(
                CashierEvents.buildAccountVerifyConfigErrorParams("config is null", processToken)
            )
            return
        }

        // The four field checks share one reason text, so the trace does not say which field was
        // empty. They run in the order appId, bizk, bizs, businessId and stop at the first
        // failure.
        if (info.appId.isNullOrEmpty()) {
            PayLogUtil.logErrorWithTag(
                "AccountVerifyHelper",
                "param not support,pls check"
            )
            AutoTrace.get().upload(
                CashierEvents.buildAccountVerifyConfigErrorParams(
                    "config param not support", processToken
                )
            )
            return
        }
        if (info.bizk.isNullOrEmpty()) {
            PayLogUtil.logErrorWithTag(
                "AccountVerifyHelper",
                "param not support,pls check"
            )
            AutoTrace.get().upload(
                CashierEvents.buildAccountVerifyConfigErrorParams(
                    "config param not support", processToken
                )
            )
            return
        }
        if (info.bizs.isNullOrEmpty()) {
            PayLogUtil.logErrorWithTag(
                "AccountVerifyHelper",
                "param not support,pls check"
            )
            AutoTrace.get().upload(
                CashierEvents.buildAccountVerifyConfigErrorParams(
                    "config param not support", processToken
                )
            )
            return
        }
        if (info.businessId.isNullOrEmpty()) {
            PayLogUtil.logErrorWithTag(
                "AccountVerifyHelper",
                "param not support,pls check"
            )
            AutoTrace.get().upload(
                CashierEvents.buildAccountVerifyConfigErrorParams(
                    "config param not support", processToken
                )
            )
            return
        }
        val callback = AccountVerifyCallback(nextActionFunc, info, processToken)

        // The fields were checked non-empty above, so orEmpty() only satisfies the nullable types.
        // startResult is the Boolean AssetsHelper returns at launch, while the verification
        // outcome arrives later through callback.
        val startResult = AssetsHelper.startAccountVerify(
            activity,
            token,
            info.bizk.orEmpty(),
            info.bizs.orEmpty(),
            info.businessId.orEmpty(),
            info.appId.orEmpty(),
            callback
        )
        AutoTrace.get()
            .upload(
                CashierEvents.buildStartAccountVerifyShowParams(
                    result = if (startResult) "1" else "0",
                    token = processToken,
                    bizId = info.businessId.orEmpty()
                )
            )
    }

    /**
     * Exact string match, so null or any other code gives false.
     */
    fun isVerifyCancelCode(code: String?): Boolean {
        return code == "30017"
    }

    /**
     * True for either of the two codes, and null gives false.
     */
    fun isRetryCode(code: String?): Boolean {
        return code == "VERIFY_RESULT_CODE_FAILED" || code == "30018"
    }
}
