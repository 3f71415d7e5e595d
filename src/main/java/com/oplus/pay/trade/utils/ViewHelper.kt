/*
 * Routes payment and signing error codes into a safe-check flow and reports how the user responds
 * to it. Each public entry point first tests the code against retry-code lists. On a match it
 * passes the activity, scene and a marketing flag to SafeCodeChecker.checkSafeType and returns
 * true at once. The real work happens later in the callback, which receives a SafeType and unpacks
 * the order, sign or old-style sign data into showSafeTip. That method uploads an AutoTrace event
 * for a shown or cancelled dialog and, on cancel, can finish the activity and run the caller's
 * fast-pay callback.
 */
package com.oplus.pay.trade.utils

import androidx.activity.ComponentActivity
import app.analytics.CannotPayDialogReport
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.safe.model.SafeType
import payment.PayErrorCodes
import com.platform.usercenter.trace.rumtime.AutoTrace

/**
 * Holds no state; every method reads only its arguments, so calls from different screens do not
 * affect each other.
 */
object ViewHelper {
    /**
     * Returns true as soon as the code counts as a retry code, before the safe-check callback has
     * run, so true means the error is handled elsewhere and the caller should stop its own
     * handling; false means no checker call was made and no callback will fire.
     */
    fun checkSafeOrderTip(
        activity: ComponentActivity,
        code: String?,
        scene: String?,
        orderInfo: com.oplus.pay.order.model.request.OrderInfo?,
        isLogin: String?,
        finishActivity: Boolean = false,
        isFastPayFun: (() -> Unit)? = null
    ): Boolean {
        // A null code becomes an empty string for PayErrorCodes, while AccountVerifyHelper
        // receives the nullable code unchanged; a match in either one is enough.
        if (PayErrorCodes.isRetryCode(code.orEmpty()) || AccountVerifyHelper.isRetryCode(code)) {
            // The marketing flag is read from orderInfo?.bizExt, so a null orderInfo still reaches
            // the checker, with a null bizExt passed to MarketingManager.
            SafeCodeChecker.checkSafeType(
                activity,
                scene,
                MarketingManager.isMarketingEnabled(orderInfo?.bizExt)
            ) { type ->
                if (orderInfo != null) {
                    // isFrom is derived from prePayToken: null or empty gives "0" and any other
                    // value gives "1". For example, prePayToken = null sends "" as the token and
                    // "0" as isFrom. finishActivity fills showSafeTip's isFromRetryCount slot.
                    showSafeTip(
                        activity, type,
                        orderInfo.bizExt.processToken.orEmpty(),
                        orderInfo.bizExt.partnerOrder,
                        orderInfo.bizExt.partnerCode,
                        orderInfo.bizExt.countryCode,
                        orderInfo.bizExt.currency.orEmpty(),
                        orderInfo.bizExt.actualAmount,
                        orderInfo.bizExt.source,
                        orderInfo.appPackage,
                        orderInfo.bizExt.productName.orEmpty(),
                        orderInfo.appVersion.orEmpty(),
                        isLogin.orEmpty(),
                        orderInfo.bizExt.screenType,
                        orderInfo.payType,
                        orderInfo.bizExt.prePayToken.orEmpty(),
                        if (orderInfo.bizExt.prePayToken.isNullOrEmpty()) {
                            "0"
                        } else {
                            "1"
                        },
                        orderInfo.bizExt.defaultPayType,
                        code.orEmpty(),
                        finishActivity,
                        isFastPayFun
                    )
                } else {
                    // Unlike the two sign variants, a null orderInfo here still runs isFastPayFun
                    // for whatever SafeType arrives, and no trace is uploaded.
                    isFastPayFun?.invoke()
                }
            }
            // Returned synchronously; the callback may run later, so the result says nothing about
            // what the user chose.
            return true
        }
        return false
    }

    /**
     * Same flow as checkSafeOrderTip, built from SignInfo. It accepts retry codes from both
     * PayErrorCodes and AccountVerifyHelper.
     */
    fun checkSafeSignTip(
        activity: ComponentActivity,
        code: String?,
        scene: String?,
        orderInfo: com.oplus.pay.order.model.request.SignInfo?,
        isLogin: String?,
        finishActivity: Boolean = false,
        isFastPayFun: (() -> Unit)? = null
    ): Boolean {
        if (PayErrorCodes.isRetryCode(code.orEmpty()) || AccountVerifyHelper.isRetryCode(code)) {
            // Makes the same checker call as the order path; the lambda is the only place the
            // remaining arguments are used.
            SafeCodeChecker.checkSafeType(
                activity,
                scene,
                MarketingManager.isMarketingEnabled(orderInfo?.bizExt)
            ) { type ->
                if (orderInfo != null) {
                    // The arguments map to showSafeTip field for field as in checkSafeOrderTip.
                    // When orderInfo is null the lambda does nothing, so isFastPayFun is not run
                    // on this path.
                    showSafeTip(
                        activity, type,
                        orderInfo.bizExt.processToken.orEmpty(),
                        orderInfo.bizExt.partnerOrder,
                        orderInfo.bizExt.partnerCode,
                        orderInfo.bizExt.countryCode,
                        orderInfo.bizExt.currency.orEmpty(),
                        orderInfo.bizExt.actualAmount,
                        orderInfo.bizExt.source,
                        orderInfo.appPackage,
                        orderInfo.bizExt.productName.orEmpty(),
                        orderInfo.appVersion.orEmpty(),
                        isLogin.orEmpty(),
                        orderInfo.bizExt.screenType,
                        orderInfo.payType,
                        orderInfo.bizExt.prePayToken.orEmpty(),
                        if (orderInfo.bizExt.prePayToken.isNullOrEmpty()) {
                            "0"
                        } else {
                            "1"
                        },
                        orderInfo.bizExt.defaultPayType,
                        code.orEmpty(),
                        finishActivity,
                        isFastPayFun
                    )
                }
            }
            return true
        }
        return false
    }

    /**
     * finishActivity and isFastPayFun have no defaults here, so every caller must pass both
     * explicitly.
     */
    fun checkSafeOldSignTip(
        activity: ComponentActivity,
        code: String?,
        scene: String?,
        orderInfo: com.oplus.pay.order.model.request.OldFashionedSignInfo?,
        isLogin: String?,
        finishActivity: Boolean,
        isFastPayFun: (() -> Unit)?
    ): Boolean {
        // Only PayErrorCodes retry codes are handled here. A code that only AccountVerifyHelper
        // treats as a retry code returns false for old-style sign info.
        if (PayErrorCodes.isRetryCode(code.orEmpty())) {
            // As with SignInfo, a null orderInfo means the callback neither uploads a trace nor
            // calls isFastPayFun.
            SafeCodeChecker.checkSafeType(
                activity,
                scene,
                MarketingManager.isMarketingEnabled(orderInfo?.bizExt)
            ) { type ->
                if (orderInfo != null) {
                    // Uses the same mapping, read from OldFashionedSignInfo; prePayToken still
                    // decides isFrom in the same way.
                    showSafeTip(
                        activity, type,
                        orderInfo.bizExt.processToken.orEmpty(),
                        orderInfo.bizExt.partnerOrder,
                        orderInfo.bizExt.partnerCode,
                        orderInfo.bizExt.countryCode,
                        orderInfo.bizExt.currency.orEmpty(),
                        orderInfo.bizExt.actualAmount,
                        orderInfo.bizExt.source,
                        orderInfo.appPackage,
                        orderInfo.bizExt.productName.orEmpty(),
                        orderInfo.appVersion.orEmpty(),
                        isLogin.orEmpty(),
                        orderInfo.bizExt.screenType,
                        orderInfo.payType,
                        orderInfo.bizExt.prePayToken.orEmpty(),
                        if (orderInfo.bizExt.prePayToken.isNullOrEmpty()) {
                            "0"
                        } else {
                            "1"
                        },
                        orderInfo.bizExt.defaultPayType,
                        code.orEmpty(),
                        finishActivity,
                        isFastPayFun
                    )
                }
            }
            return true
        }
        return false
    }

    // Uploads the trace for the safe-check dialog; on cancel it may finish the activity and runs the callback.
    private fun showSafeTip(
        activity: ComponentActivity,
        type: SafeType?,
        processToken: String?,
        orderId: String?,
        partnerCode: String?,
        countryCode: String?,
        currency: String?,
        actualAmount: String?,
        payScene: String?,
        appPackage: String?,
        productName: String?,
        appVersion: String?,
        loginState: String?,
        screenType: String?,
        payType: String?,
        prePayToken: String?,
        isFrom: String,
        defaultPayType: String?,
        code: String,
        isFromRetryCount: Boolean,
        fastPay: (() -> Unit)?
    ) {
        // Only DIALOG_SHOW and DIALOG_CANCEL act. A null type or any other SafeType falls into the
        // empty else branch, so nothing is uploaded and fastPay is not called.
        when (type) {
            SafeType.DIALOG_SHOW -> {
                // Every nullable field is flattened to an empty string before the report is built.
                // Node, status code and result are fixed, so apart from the builder used, only the
                // message suffix separates the show event from the cancel event. For example, code
                // "E1" yields "E1 - CannotPay".
                AutoTrace.get().upload(
                    CannotPayDialogReport.buildCannotPayDialogArguments(
                        processToken.orEmpty(),
                        orderId.orEmpty(),
                        partnerCode.orEmpty(),
                        countryCode.orEmpty(),
                        currency.orEmpty(),
                        actualAmount.orEmpty(),
                        payScene.orEmpty(),
                        appPackage.orEmpty(),
                        productName.orEmpty(),
                        appVersion.orEmpty(),
                        loginState.orEmpty(),
                        screenType.orEmpty(),
                        payType.orEmpty(),
                        prePayToken.orEmpty(),
                        isFrom,
                        defaultPayType.orEmpty(),
                        BizNode.TRANSACTION_CONFIRMATION.value,
                        TransactionConfirmationStatusCodes.CODE_02_004_0007.statusCode,
                        BizResult.ERROR.value,
                        "$code - CannotPay"
                    )
                )
            }

            SafeType.DIALOG_CANCEL -> {
                // Sends the same fields and fixed status as the show event, built with the click
                // builder; code "E1" here yields "E1 - Cancel Pay".
                AutoTrace.get().upload(
                    CannotPayDialogReport.buildCannotPayDialogClickArguments(
                        processToken.orEmpty(),
                        orderId.orEmpty(),
                        partnerCode.orEmpty(),
                        countryCode.orEmpty(),
                        currency.orEmpty(),
                        actualAmount.orEmpty(),
                        payScene.orEmpty(),
                        appPackage.orEmpty(),
                        productName.orEmpty(),
                        appVersion.orEmpty(),
                        loginState.orEmpty(),
                        screenType.orEmpty(),
                        payType.orEmpty(),
                        prePayToken.orEmpty(),
                        isFrom,
                        defaultPayType.orEmpty(),
                        BizNode.TRANSACTION_CONFIRMATION.value,
                        TransactionConfirmationStatusCodes.CODE_02_004_0007.statusCode,
                        BizResult.ERROR.value,
                        "$code - Cancel Pay"
                    )
                )
                // isFromRetryCount carries the caller's finishActivity flag. Finishing is
                // requested before fastPay is invoked, so the callback runs after finish() has
                // been called.
                if (isFromRetryCount) {
                    activity.finish()
                }
                // Runs on every cancel, whether or not the activity was finished; a null fastPay
                // is skipped.
                fastPay?.invoke()
            }

            else -> {}
        }
    }
}
