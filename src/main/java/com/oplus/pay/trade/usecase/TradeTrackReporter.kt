/*
 * Collects the trade and cashier tracking uploads in one stateless object. Each public report
 * method takes order, token and outcome fields, works out a pay-business scene, passes everything
 * to an event builder in TradeTrackEvents or CashierEvents, and hands the built event to
 * AutoTrace.get().upload. The scene comes from one of three sources: resolveBizScene for
 * PayRequest or type/autoRenew callers, resolveContractScene for BizExt callers, or a fixed
 * FREE_PWD_PAY value for the cache-hit and switch reports. buildReportParams and
 * buildRequestParams upload nothing; they return BizKeyType-keyed maps tagged for the data
 * platform, and the caller sends them. The object has no fields, so its methods can be called in
 * any order and from any caller without setup.
 */
package com.oplus.pay.trade.usecase

import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.ChannelReportPlatform
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.trade.model.PayRequest
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.analytics.CashierEvents
import app.analytics.TradeTrackEvents

/**
 * 用于落参埋点收口处理
 */
object TradeTrackReporter {

    /**
     * Maps the order type, the auto-renew flag and an optional pay type to a PayBizScene value.
     * Every caller in this object passes null for payType except reportPayButtonClick, so the
     * free-password scene is only reachable from there.
     */
    private fun resolveBizScene(type: Int, autoRenew: Boolean, payType: String?): String {
        // The order of the branches decides overlapping cases. The payType test comes first, so a
        // type 0 order with payType "FREEPWD_PAY" reports FREE_PWD_PAY, not RECHARGE. The type 0
        // test comes before autoRenew, so type 0 with autoRenew true reports RECHARGE. For
        // example, type 1, autoRenew false and payType null fall through to NORMAL_PAY, while type
        // 1 with autoRenew true gives PERIODIC_PAY.
        return when {
            // 免密支付：payType 为 "FREEPWD_PAY" 时
            payType == "FREEPWD_PAY" -> PayBizScene.FREE_PWD_PAY.value
            // 充值：type = 0
            type == 0 -> PayBizScene.RECHARGE.value
            // 自动续费：autoRenew = true
            autoRenew -> PayBizScene.PERIODIC_PAY.value
            // 其余为普通支付
            else -> PayBizScene.NORMAL_PAY.value
        }
    }

    /**
     * Derives the scene from the BizExt contract type instead of from an order type and flag. Only
     * buildReportParams uses it. It has no free-password branch, so it can return only RECHARGE,
     * NORMAL_PAY or PERIODIC_PAY.
     */
    private fun resolveContractScene(ext: BizExt): String {
        // Any contract type other than the four listed below falls to the else branch and is
        // reported as a normal payment.
        return when (ext.contractType) {
            OrderType.RECHARGE -> PayBizScene.RECHARGE.value
            OrderType.PAYMENT -> PayBizScene.NORMAL_PAY.value
            // Sign-only and sign-and-pay contracts both map to PERIODIC_PAY, so a contract that
            // only signs is counted together with recurring payments.
            OrderType.SIGN, OrderType.SIGNANDPAY -> PayBizScene.PERIODIC_PAY.value
            else -> PayBizScene.NORMAL_PAY.value
        }
    }

    /**
     * Reports which pay type the trade center dispatched to. Order, prePayToken and processToken
     * each fall back to an empty string when the request holds null, so the builder always
     * receives strings. payCategory is passed through unchanged.
     */
    fun reportTradeCenterDispatchPaytype(request: PayRequest, bizNode: String, bizCode: String, bizResult: String, payCategory: String) {
        // AutoTrace.get() is looked up on every call. The builder output is uploaded at once, and
        // nothing is returned to the caller.
        AutoTrace.get().upload(
            TradeTrackEvents.buildTradeCenterDispatchPaytypeParams(
                order = request.mPartnerOrder ?: "",
                prePayToken = request.prePayToken ?: "",
                token = request.processToken ?: "",
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = resolveBizScene(request.mType, request.isAutoRenew, null),
                payCategory = payCategory
            )
        )
    }


    /**
     * Takes order, tokens, type and autoRenew as plain values instead of a PayRequest, so callers
     * that hold no request can still report. The scene is still derived from type and autoRenew.
     * This is the failure end of the channel-router step that reportStartInitChannelRouterInfo
     * opens.
     */
    fun reportInitChannelRouterInfoFail(
        order: String,
        prePayToken: String,
        processToken: String,
        type: Int,
        autoRenew: Boolean,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String
    ) {
        // order and processToken are passed by position, in that order, ahead of the named
        // arguments. Both are Strings, so swapping these two parameters here would compile and
        // silently mislabel them in the event.
        AutoTrace.get().upload(
            TradeTrackEvents.buildTradeCenterInitChannelRouterInfoFailParams(
                order, processToken, prePayToken = prePayToken,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                bizErrorMsg = bizErrorMsg, payBizScene = resolveBizScene(type, autoRenew, null),
            )
        )
    }

    /**
     * Success counterpart of reportInitChannelRouterInfoFail. It takes the same inputs except
     * bizErrorMsg.
     */
    fun reportInitChannelRouterInfoSuccess(
        order: String,
        prePayToken: String,
        processToken: String,
        type: Int,
        autoRenew: Boolean,
        bizNode: String,
        bizCode: String,
        bizResult: String
    ) {
        // Uses the same positional order as the fail report, with order first and processToken
        // second, followed by the named fields.
        AutoTrace.get().upload(
            TradeTrackEvents.buildTradeCenterInitChannelRouterInfoSuccessParams(
                order, processToken, prePayToken = prePayToken,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = resolveBizScene(type, autoRenew, null)
            )
        )
    }

    /**
     * Reports the jump out to the payment channel. Unlike the dispatch report, order and both
     * tokens are handed over as they are in the request, with no empty-string fallback. screenType
     * is passed through unchanged.
     */
    fun reportTradeCenterJumpChannelPay(request: PayRequest, bizNode: String, bizCode: String, bizResult: String, screenType: String) {
        AutoTrace.get().upload(
            TradeTrackEvents.buildTradeCenterJumpChannelPayParams(
                order = request.mPartnerOrder,
                prePayToken = request.prePayToken,
                token = request.processToken,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = resolveBizScene(request.mType, request.isAutoRenew, null),
                screenType = screenType
            )
        )
    }

    /**
     * Reports a tap on the pay button together with the user's current selections: checkbox state,
     * channel, voucher, combined-order info and actual amount. The caller pre-formats each of
     * these as a string. payType is not sent as a field; it only steers the scene.
     */
    fun reportPayButtonClick(
        request: PayRequest,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        screenType: String,
        attachCheckBox: String,
        currentChannel: String,
        payType: String?,
        currentVoucher: String,
        combineOrderInfo: String,
        actualAmount: String
    ) {
        // The scene is computed before the upload. For example, mType 0 with payType "FREEPWD_PAY"
        // gives FREE_PWD_PAY, while mType 0 with payType null gives RECHARGE.
        val scene = resolveBizScene(request.mType, request.isAutoRenew, payType)
        // The token and prePayToken fall back to an empty string when null, but the order is
        // passed as it is.
        AutoTrace.get().upload(
            TradeTrackEvents.buildTradeCenterPayButtonClickParams(
                order = request.mPartnerOrder,
                token = request.processToken ?: "",
                prePayToken = request.prePayToken ?: "",
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = scene,
                screenType = screenType,
                attachCheckBox = attachCheckBox,
                currentChannel = currentChannel,
                currentVoucher = currentVoucher,
                combineOrderInfo = combineOrderInfo,
                actualAmount = actualAmount,
            )
        )
    }

    /**
     * Reports that the pay center was shown. tradeCenterType and screenType are passed through as
     * given, and the tokens fall back to an empty string when null.
     */
    fun reportPayCenterExposure(request: PayRequest, bizNode: String, bizCode: String, bizResult: String, screenType: String, tradeCenterType: String) {
        AutoTrace.get().upload(
            TradeTrackEvents.buildTradeCenterPayCenterExposureParams(
                order = request.mPartnerOrder,
                prePayToken = request.prePayToken ?: "",
                token = request.processToken ?: "",
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = resolveBizScene(request.mType, request.isAutoRenew, null),
                tradeCenterType = tradeCenterType,
                screenType = screenType
            )
        )
    }
    /**
     * Reports that the payment code came back empty. The caller's code and msg are not sent as
     * separate fields; they are joined into bizErrorMsg as "$code -$msg". For example, code "E1"
     * and msg "no data" become "E1 -no data".
     */
    fun reportPaymentCodeEmpty(request: PayRequest, bizNode: String, bizCode: String, bizResult: String, code: String, msg: String) {
        AutoTrace.get().upload(
            TradeTrackEvents.buildPaymentCodeEmptyParams(
                order = request.mPartnerOrder,
                token = request.processToken,
                prePayToken = request.prePayToken,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                bizErrorMsg = "$code -$msg",
                payBizScene = resolveBizScene(request.mType, request.isAutoRenew, null)
            )
        )
    }

    /**
     * Opens the confirm-channel-info step. reportStartConfirmChannelInfoFail and
     * reportStartConfirmChannelInfoSuccess below close it with the same inputs, and the fail
     * variant adds bizErrorMsg.
     */
    fun reportStartConfirmChannelInfo(order: String, prePayToken: String, processToken: String, type: Int, autoRenew: Boolean, bizNode: String, bizCode: String, bizResult: String) {
        // Like the channel-router reports, order and processToken go in by position, in that
        // order, and the remaining fields are named.
        AutoTrace.get().upload(
            TradeTrackEvents.buildStartConfirmChannelInfoParams(
                order, processToken, prePayToken = prePayToken,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = resolveBizScene(type, autoRenew, null)
            )
        )
    }

    /**
     * Failure end of the confirm-channel-info step. The caller supplies the error text directly,
     * with no code/msg joining.
     */
    fun reportStartConfirmChannelInfoFail(
        order: String,
        prePayToken: String,
        processToken: String,
        type: Int,
        autoRenew: Boolean,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String
    ) {
        // bizErrorMsg and the scene are passed as named arguments after the shared fields. The
        // scene ignores payment method because payType is null.
        AutoTrace.get().upload(
            TradeTrackEvents.buildStartConfirmChannelInfoFailParams(
                order, processToken, prePayToken = prePayToken,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                bizErrorMsg = bizErrorMsg, payBizScene = resolveBizScene(type, autoRenew, null),
            )
        )
    }

    /**
     * Success end of the confirm-channel-info step. It takes the same inputs as the start report.
     */
    fun reportStartConfirmChannelInfoSuccess(
        order: String,
        prePayToken: String,
        processToken: String,
        type: Int,
        autoRenew: Boolean,
        bizNode: String,
        bizCode: String,
        bizResult: String
    ) {
        // Positional order and processToken are followed by the named outcome fields, the same as
        // in the start report.
        AutoTrace.get().upload(
            TradeTrackEvents.buildStartConfirmChannelInfoSuccessParams(
                order, processToken, prePayToken = prePayToken,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = resolveBizScene(type, autoRenew, null)
            )
        )
    }

    /**
     * Reports a failure to use a virtual-assets voucher. It builds bizErrorMsg in the same "$code
     * -$msg" format as reportPaymentCodeEmpty.
     */
    fun reportUseVirtualAssetsVouFail(request: PayRequest, bizNode: String, bizCode: String, bizResult: String, code: String, msg: String) {
        AutoTrace.get().upload(
            TradeTrackEvents.buildUseVirtualAssetsVouFailParams(
                order = request.mPartnerOrder,
                token = request.processToken,
                prePayToken = request.prePayToken,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                bizErrorMsg = "$code -$msg",
                payBizScene = resolveBizScene(request.mType, request.isAutoRenew, null)
            )
        )
    }

    /**
     * Returns a six-entry map without uploading it. The scene comes from the BizExt contract type,
     * and the token from bizExt.processToken. KEY_REPORT is always set to DataPlatformReport to
     * name the target platform. The map is a HashMap, so callers must not rely on key order.
     */
    fun buildReportParams(bizExt: BizExt, bizNode: String, bizResult: String, bizCode: String): Map<String, String> = hashMapOf(
        BizKeyType.KEY_BIZ_NODE.value to bizNode,
        BizKeyType.KEY_BIZ_RESULT.value to bizResult,
        BizKeyType.KEY_BIZ_CODE.value to bizCode,
        BizKeyType.KEY_PAY_BIZ_SCENE.value to resolveContractScene(bizExt),
        BizKeyType.KEY_TOKEN.value to bizExt.processToken,
        BizKeyType.KEY_REPORT.value to ChannelReportPlatform.DataPlatformReport.value,
    )

    /**
     * Returns the same six keys as buildReportParams but reads them from a PayRequest. The scene
     * is resolved with a null payType, so this map never carries FREE_PWD_PAY.
     */
    fun buildRequestParams(request: PayRequest, bizNode: String, bizResult: String, bizCode: String): Map<String, String> = hashMapOf(
        BizKeyType.KEY_BIZ_NODE.value to bizNode,
        BizKeyType.KEY_BIZ_RESULT.value to bizResult,
        BizKeyType.KEY_BIZ_CODE.value to bizCode,
        BizKeyType.KEY_PAY_BIZ_SCENE.value to resolveBizScene(request.mType, request.isAutoRenew, null),
        BizKeyType.KEY_TOKEN.value to request.processToken,
        BizKeyType.KEY_REPORT.value to ChannelReportPlatform.DataPlatformReport.value,
    )

    /**
     * Reports a failure from the calculation server. Unlike the "$code -$msg" reports, it sends
     * code and msg as separate fields and takes bizErrorMsg from the caller as is.
     */
    fun reportCalculateServerFail(request: PayRequest, bizNode: String, bizCode: String, bizResult: String, bizErrorMsg: String, code: String, msg: String) {
        // code and msg are named first, and the order and token fields follow. The scene comes
        // from the request's type and auto-renew flag.
        AutoTrace.get().upload(
            TradeTrackEvents.buildCalculateServerFailParams(
                code = code,
                msg = msg,
                order = request.mPartnerOrder,
                token = request.processToken,
                prePayToken = request.prePayToken,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = resolveBizScene(request.mType, request.isAutoRenew, null),
                bizErrorMsg = bizErrorMsg,
            )
        )
    }

    /**
     * Reports the child-account validation result. payType is sent as its own field, but
     * resolveBizScene still receives null, so a payType of "FREEPWD_PAY" does not change the scene
     * here.
     */
    fun reportChildAccountValidate(
        order: String,
        token: String,
        prePayToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        type: Int,
        autoRenew: Boolean,
        payType: String,
        bizErrorMsg: String
    ) {
        // order, token and prePayToken are passed by position in that order. Reordering these
        // three String parameters would mislabel them without a compile error.
        AutoTrace.get().upload(
            TradeTrackEvents.buildChildAccountValidateParams(
                order, token, prePayToken, payType = payType,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = resolveBizScene(type, autoRenew, null),
                bizErrorMsg = bizErrorMsg
            )
        )
    }

    /**
     * Same argument layout as reportChildAccountValidate, sent to the create-pay-order result event
     * instead.
     */
    fun reportTradeCreatePayOrderResult(
        order: String,
        token: String,
        prePayToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        type: Int,
        autoRenew: Boolean,
        payType: String,
        bizErrorMsg: String
    ) {
        // payType is uploaded as a field only; the scene still ignores it because null is passed
        // to resolveBizScene.
        AutoTrace.get().upload(
            TradeTrackEvents.buildTradeCreatePayOrderResultParams(
                order, token, prePayToken, payType = payType,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = resolveBizScene(type, autoRenew, null),
                bizErrorMsg = bizErrorMsg
            )
        )
    }

    /**
     * The scene is fixed to FREE_PWD_PAY whatever the order type, and payType is sent as the event
     * name. The other cache-hit reports and reportSwitchFingerPay follow the same rule.
     */
    fun reportPassKeyStatusCacheHit(
        payType: String,
        token: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String
    ) {
        // Only the token identifies the trade; no order or prePayToken is sent. The method takes
        // no type or autoRenew, so nothing the caller passes can change the scene.
        AutoTrace.get().upload(
            CashierEvents.buildPassKeyStatusCacheHitParams(
                payType = payType,
                token = token,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                bizErrorMsg = bizErrorMsg
            )
        )
    }

    /**
     * Cache-hit report for password status. It takes the same inputs as the pass-key report and
     * also fixes the scene to FREE_PWD_PAY.
     */
    fun reportPwdStatusCacheHit(payType: String, token: String, bizNode: String, bizCode: String, bizResult: String, bizErrorMsg: String) {
        // Built with CashierEvents rather than TradeTrackEvents, like the other cache and switch
        // reports in this object.
        AutoTrace.get().upload(
            CashierEvents.buildPwdStatusCacheHitParams(
                payType = payType,
                token = token,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                bizErrorMsg = bizErrorMsg
            )
        )
    }

    /**
     * Cache-hit report for quick-pay status. Its inputs and fixed scene match the other cache-hit
     * reports.
     */
    fun reportQuickPayStatusCacheHit(payType: String, token: String, bizNode: String, bizCode: String, bizResult: String, bizErrorMsg: String) {
        // The caller's values are passed through untouched; only the scene is supplied here.
        AutoTrace.get().upload(
            CashierEvents.buildQuickPayStatusCacheHitParams(
                payType = payType,
                token = token,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                bizErrorMsg = bizErrorMsg
            )
        )
    }

    /**
     * Cache-hit report for the random id. It follows the same pattern: token only, with the scene
     * fixed to FREE_PWD_PAY.
     */
    fun reportRandomIdCacheHit(payType: String, token: String, bizNode: String, bizCode: String, bizResult: String, bizErrorMsg: String) {
        // The upload uses CashierEvents.buildRandomIdCacheHitParams with the caller's fields
        // unchanged.
        AutoTrace.get().upload(
            CashierEvents.buildRandomIdCacheHitParams(
                payType = payType,
                token = token,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                bizErrorMsg = bizErrorMsg
            )
        )
    }

    /**
     * Reports a quick-pay config timeout. Unlike the cache-hit reports, its scene is derived from
     * type and autoRenew. payType is not passed to resolveBizScene, so the scene can only be
     * RECHARGE, PERIODIC_PAY or NORMAL_PAY.
     */
    fun reportQuickPayConfigTimeout(
        payType: String,
        token: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        verifyType: String,
        type: Int,
        autoRenew: Boolean
    ) {
        // payType and verifyType are sent side by side as separate fields.
        AutoTrace.get().upload(
            CashierEvents.buildQuickPayConfigTimeoutParams(
                payType = payType, verifyType = verifyType,
                token = token,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = resolveBizScene(type, autoRenew, null),
                bizErrorMsg = bizErrorMsg
            )
        )
    }

    /**
     * Same as reportQuickPayConfigTimeout except that no event name is sent.
     */
    fun reportQuickPayConfigUpdate(
        token: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        verifyType: String,
        type: Int,
        autoRenew: Boolean
    ) {
        // verifyType is the only payment-method detail in this event.
        AutoTrace.get().upload(
            CashierEvents.buildQuickPayConfigUpdateParams(
                verifyType = verifyType,
                token = token,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = resolveBizScene(type, autoRenew, null),
                bizErrorMsg = bizErrorMsg
            )
        )
    }

    /**
     * Reports the screen direction chosen when a page starts. The nullable bizErrorMsg is sent as
     * the enableScreen field, with null becoming an empty string.
     */
    fun reportScreenAdjustInitDirection(
        request: PayRequest,
        currentPage: String,
        currentDirection: String,
        bizErrorMsg: String?,
        bizNode: String,
        bizCode: String,
        bizResult: String
    ) {
        // isNeedLocked is worked out at call time from DeviceInfoHelper.isLandscapeSupported with
        // the application context and sent as "true" or "false". order and prePayToken fall back
        // to an empty string when null, but processToken has no fallback.
        AutoTrace.get().upload(
            TradeTrackEvents.buildScreenAdjustInitDirectionParams(
                partnerId = request.mPartnerId,
                order = request.mPartnerOrder ?: "",
                prePayToken = request.prePayToken ?: "",
                token = request.processToken,
                isNeedLocked = DeviceInfoHelper.isLandscapeSupported(AppContext.appContextHolder.getAppContext()).toString(),
                enableScreen = bizErrorMsg ?: "",
                currentPage = currentPage,
                direction = currentDirection,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = resolveBizScene(request.mType, request.isAutoRenew, null)
            )
        )
    }

    /**
     * payTypes is a single caller-built string passed straight through to the builder's payTypes
     * field. The scene follows type and autoRenew only.
     */
    fun reportQuickPayConfigCache(
        payTypes: String,
        token: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        type: Int,
        autoRenew: Boolean,
        bizErrorMsg: String
    ) {
        // bizErrorMsg is passed before the scene here; since all arguments are named, the order
        // does not matter.
        AutoTrace.get().upload(
            CashierEvents.buildQuickPayConfigCacheParams(
                payTypes = payTypes,
                token = token,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                bizErrorMsg = bizErrorMsg,
                payBizScene = resolveBizScene(type, autoRenew, null)
            )
        )
    }

    /**
     * Like reportQuickPayConfigCache, plus the verify type. payTypes never affects the scene.
     */
    fun reportQuickPayConfigCacheResult(
        payTypes: String,
        token: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        verifyType: String,
        type: Int,
        autoRenew: Boolean
    ) {
        // The builder's payType parameter receives this method's payTypes string unchanged.
        AutoTrace.get().upload(
            CashierEvents.buildQuickPayConfigCacheResultParams(
                payType = payTypes, verifyType = verifyType,
                token = token,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = resolveBizScene(type, autoRenew, null),
                bizErrorMsg = bizErrorMsg
            )
        )
    }

    /**
     * Reports a switch to fingerprint pay. Like the cache-hit reports, it sends the token only and
     * always uses FREE_PWD_PAY as the scene.
     */
    fun reportSwitchFingerPay(
        payType: String,
        token: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String
    ) {
        // There is no type or auto-renew input, so the scene stays FREE_PWD_PAY whatever order
        // started the switch.
        AutoTrace.get().upload(
            CashierEvents.buildSwitchFingerPayParams(
                payType = payType,
                token = token,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                bizErrorMsg = bizErrorMsg
            )
        )
    }

    /**
     * Reports a switch to password pay. Its inputs match reportSwitchFingerPay, and the scene is
     * fixed to FREE_PWD_PAY.
     */
    fun reportSwitchPwdPay(payType: String, token: String, bizNode: String, bizCode: String, bizResult: String, bizErrorMsg: String) {
        // The payType, token and outcome fields pass through unchanged to
        // CashierEvents.buildSwitchPwdPayParams.
        AutoTrace.get().upload(
            CashierEvents.buildSwitchPwdPayParams(
                payType = payType,
                token = token,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                bizErrorMsg = bizErrorMsg
            )
        )
    }

    /**
     * Reports that showing the pay types failed. failCode and bizErrorMsg come from the caller and
     * are sent as separate fields, not joined.
     */
    fun reportPaytypesExposureFail(
        request: PayRequest,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        failCode: String,
        bizErrorMsg: String
    ) {
        // Order and both tokens are passed as the request holds them, with no empty-string
        // fallback.
        AutoTrace.get().upload(
            TradeTrackEvents.buildPaytypesExposureFailParams(
                failCode = failCode,
                token = request.processToken,
                order = request.mPartnerOrder,
                prePayToken = request.prePayToken,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = resolveBizScene(request.mType, request.isAutoRenew, null),
                bizErrorMsg = bizErrorMsg
            )
        )
    }

    /**
     * Differs from reportQuickPaymentCodeExposure only in the event builder used. The fields and
     * scene rule are identical.
     */
    fun reportPaymentCodeExposure(request: PayRequest, bizNode: String, bizCode: String, bizResult: String, payTypes: String, tradeCenterType: String) {
        // processToken and prePayToken are passed as the request holds them.
        // reportQuickPaymentCodeExposure instead replaces a null with an empty string.
        AutoTrace.get().upload(
            TradeTrackEvents.buildPaymentCodeExposureParams(
                payType = payTypes,
                token = request.processToken,
                order = request.mPartnerOrder,
                prePayToken = request.prePayToken,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = resolveBizScene(request.mType, request.isAutoRenew, null),
                tradeCenterType = tradeCenterType
            )
        )
    }

    /**
     * Exposure report for the quick payment code. payTypes goes into the builder's payType field.
     */
    fun reportQuickPaymentCodeExposure(request: PayRequest, bizNode: String, bizCode: String, bizResult: String, payTypes: String, tradeCenterType: String) {
        // The tokens fall back to an empty string when null, while the order is passed as it is.
        AutoTrace.get().upload(
            TradeTrackEvents.buildQuickPaymentCodeExposureParams(
                payType = payTypes,
                token = request.processToken ?: "",
                order = request.mPartnerOrder,
                prePayToken = request.prePayToken ?: "",
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = resolveBizScene(request.mType, request.isAutoRenew, null),
                tradeCenterType = tradeCenterType
            )
        )
    }

    /**
     * Failure counterpart of reportQuickPaymentCodeExposure. It takes the same inputs as
     * reportPaytypesExposureFail but is sent to the quick-payment-code failure event.
     */
    fun reportQuickPaymentCodeExposureFail(
        request: PayRequest,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        failCode: String,
        bizErrorMsg: String
    ) {
        // failCode and bizErrorMsg are named first, and the usual order, token and outcome fields
        // follow.
        AutoTrace.get().upload(
            TradeTrackEvents.buildQuickPaymentCodeExposureFailParams(
                failCode = failCode,
                bizErrorMsg = bizErrorMsg,
                token = request.processToken,
                order = request.mPartnerOrder,
                prePayToken = request.prePayToken,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = resolveBizScene(request.mType, request.isAutoRenew, null)
            )
        )
    }

    /**
     * Opens the channel-router initialization step that reportInitChannelRouterInfoSuccess and
     * reportInitChannelRouterInfoFail close. All three take order, tokens, type and autoRenew as
     * plain values.
     */
    fun reportStartInitChannelRouterInfo(
        order: String,
        prePayToken: String,
        processToken: String,
        type: Int,
        autoRenew: Boolean,
        bizNode: String,
        bizCode: String,
        bizResult: String
    ) {
        // Uses the same positional order, with order first and processToken second, as the success
        // and fail reports of this step.
        AutoTrace.get().upload(
            TradeTrackEvents.buildStartInitChannelRouterInfoParams(
                order, processToken, prePayToken = prePayToken,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = resolveBizScene(type, autoRenew, null)
            )
        )
    }

    /**
     * Reports the trade center activity's creation. processId is read from
     * android.os.Process.myPid() at call time, so the event carries the id of the process that
     * made the call.
     */
    fun reportTradeCenterActivityOnCreate(request: PayRequest, bizNode: String, bizCode: String, bizResult: String) {
        // Order and both tokens fall back to an empty string when null, matching
        // reportTradeCenterDispatchPaytype.
        AutoTrace.get().upload(
            TradeTrackEvents.buildTradeCenterActivityOnCreateParams(
                order = request.mPartnerOrder ?: "",
                prePayToken = request.prePayToken ?: "",
                token = request.processToken ?: "",
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                payBizScene = resolveBizScene(request.mType, request.isAutoRenew, null),
                processId = android.os.Process.myPid().toString()
            )
        )
    }

    /**
     * Reports a channel-limit failure. It sends code and msg as separate fields and also joins
     * them into bizErrorMsg as "$code -$msg". For example, code "7" and msg "limit" give "7
     * -limit".
     */
    fun reportTradeCenterChannelLimitFail(request: PayRequest, bizNode: String, bizCode: String, bizResult: String, code: String, msg: String) {
        // The scene comes from the request's type and auto-renew flag, and the order and tokens
        // are passed as the request holds them.
        AutoTrace.get().upload(
            TradeTrackEvents.buildTradeCenterChannelLimitFailParams(
                code = code,
                msg = msg,
                order = request.mPartnerOrder,
                token = request.processToken,
                prePayToken = request.prePayToken,
                bizNode = bizNode,
                bizResult = bizResult,
                bizCode = bizCode,
                bizErrorMsg = "$code -$msg",
                payBizScene = resolveBizScene(request.mType, request.isAutoRenew, null)
            )
        )
    }

}
