/*
 * Builds a payment outcome report from the order's parameters and hands it to OutcomesHelper.
 * notifyResult puts the country, partner, order, token and source fields into a BizExt. It wraps
 * that with the channel, package and error message in an OutcomesParam, logs it and forwards it
 * with the outcome code. A null PayParameters is accepted: each string field falls back to empty,
 * and schemePackageName stays null.
 */
package com.oplus.pay.pp.sdk.usecase

import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.cta.PermissionStatementHelper
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.pp.sdk.model.PayParameters

/**
 * 订单Splash结果通知器。
 */
object SplashResultNotifier {

    /**
     * 通知Splash结果。
     *
     * @param payParameters 支付参数
     * @param outcomesCode 结果码
     * @param subMsg 子消息，为null时使用outcomesCode.msg
     * @param isNeededCancelVoucher 是否需要取消补偿券
     */
    fun notifyResult(
        payParameters: PayParameters?,
        outcomesCode: OutcomesCode,
        subMsg: String?,
        isNeededCancelVoucher: Boolean
    ) {
        // dcsUpload carries "enable" only when the permission statement should be shown for the
        // app context; otherwise it is empty.
        val ctaState = if (PermissionStatementHelper.shouldShowStatement(AppContext.getAppContext())) {
            "enable"
        } else {
            ""
        }
        // A caller-supplied subMsg wins. For example, a null subMsg sends outcomesCode.msg as
        // errorMsg.
        val realSubMsg = subMsg ?: outcomesCode.msg

        val bizExt = BizExt(
            countryCode = payParameters?.mCountryCode.orEmpty(),
            partnerCode = payParameters?.mPartnerId.orEmpty(),
            partnerOrder = payParameters?.mPartnerOrder.orEmpty(),
            screenType = payParameters?.screenType.orEmpty(),
            processToken = payParameters?.processToken.orEmpty(),
            source = payParameters?.mSource.orEmpty(),
            prePayToken = payParameters?.prePayToken.orEmpty(),
            dcsUpload = ctaState,
            schemePackageName = payParameters?.schemePackageName
        )

        val outcomesParam = OutcomesParam(
            channelId = payParameters?.mAutoOrderChannel.orEmpty(),
            appPackage = payParameters?.mPackageName.orEmpty(),
            errorMsg = realSubMsg,
            bizExt = bizExt
        )
        PayLogUtil.logInfo("notifyResultSplash outcomesParam: $outcomesParam")
        OutcomesHelper.notifyResult(outcomesParam, outcomesCode)
    }
}
