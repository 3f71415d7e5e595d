/*
 * Turns a payment request into a flat map of tracing fields and uploads splash and payment trace
 * events through AutoTrace. buildCommonMap fills the map, with fallbacks for missing request data,
 * and uploadBizTrace reads five of its keys back to build one event. The other upload methods work
 * on their own and take raw parameters, a start time or a Context. The object holds no state, so
 * the methods can be called in any order.
 */
package pay.trace3

import android.content.Context
import app.log.LogRouter
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.biz.cta.PermissionStatementHelper
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.opensdk.statistic.model.TraceSource
import com.oplus.pay.monitor.api.model.TransactionProcessStatusCodes
import com.oplus.pay.pp.sdk.model.PayParameters
import com.platform.usercenter.trace.rumtime.AutoTrace
import org.json.JSONObject
import up.TradeTraceIdHelper
import app.analytics.SplashTraceEvents

object DradaRelReporter {

    /**
     * Every key is always written, even when payRequest is null. With a null request, traceSource
     * falls back to the APP value, the scene uses mType 1 and autoRenew 0 and so gives NORMAL_PAY,
     * and the token entry is "token is null".
     */
    fun buildCommonMap(
        payRequest: PayParameters? = null,
        bizNode: String = BizNode.TRANSACTION_PROCESSING.value,
        bizResult: String = BizResult.SUCCESS.value,
        bizCode: String = TransactionProcessStatusCodes.CODE_01_000_0000.statusCode,
        bizErrorMsg: String = "",
        outputResult: String = ""
    ): Map<String, String> {
        val traceId = resolveTraceId(
            payRequest?.traceId,
            payRequest?.mPartnerOrder,
            payRequest?.prePayToken
        )
        val tradeTraceContext = TradeTraceIdHelper.getTradeTraceContext(traceId)
        // A null context gives null here, which is stored as "" below.
        val tradeTraceSource = parseTradeTraceSource(tradeTraceContext)
        val map = mutableMapOf<String, String>()
        map[BizKeyType.KEY_BIZ_NODE.value] = bizNode
        map[BizKeyType.KEY_TRACE_ID.value] = traceId
        map[BizKeyType.KEY_TRACE_SOURCE.value] = resolveTraceSource(payRequest?.traceSource)
        // For example, mType 0 gives RECHARGE whatever autoRenew is, and mType 1 with autoRenew 2
        // gives PERIODIC_PAY.
        map[BizKeyType.KEY_PAY_BIZ_SCENE.value] =
            resolveBizScene(payRequest?.mType ?: 1, payRequest?.mAutoRenew ?: 0)
        map[BizKeyType.KEY_TOKEN.value] = payRequest?.processToken ?: "token is null"
        map[BizKeyType.KEY_BIZ_RESULT.value] = bizResult
        map[BizKeyType.KEY_BIZ_CODE.value] = bizCode
        map[BizKeyType.KEY_BIZ_ERROR_MSG.value] = bizErrorMsg
        map[BizKeyType.KEY_ORDER.value] = payRequest?.mPartnerOrder ?: ""
        map[BizKeyType.KEY_PRE_TOKEN.value] = payRequest?.prePayToken ?: ""
        map["outputResult"] = outputResult
        val countryCode = payRequest?.mCountryCode ?: ""
        map["country_code"] = countryCode
        map["tradeTraceContext"] = tradeTraceSource ?: ""
        return map
    }

    /**
     * Any map is accepted. A key that is absent, such as in a map not built by buildCommonMap, is
     * sent as "".
     */
    fun uploadBizTrace(page: String, trace: String, buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            SplashTraceEvents.buildActivityOnCreateEvent(
                page,
                trace,
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: ""
            )
        )
    }

    fun uploadCtaPass(payParameters: PayParameters?) {
        AutoTrace.get().upload(
            SplashTraceEvents.buildCtaPassEvent(
                payParameters?.mCountryCode ?: "",
                payParameters?.mSource ?: "",
                payParameters?.mPartnerOrder ?: "",
                payParameters?.mToken ?: "",
                payParameters?.mPartnerId ?: "",
                payParameters?.prePayToken ?: ""
            )
        )
    }

    fun uploadElapsedTime(startTime: Long) {
        val duration = System.currentTimeMillis() - startTime
        // If the clock moved back or startTime is in the future, the negative difference is
        // clamped to 0. For example, a start time 50 ms ahead gives "0".
        val elapsedTime = duration.coerceAtLeast(0L)
        AutoTrace.get().upload(SplashTraceEvents.buildInitApplicationEvent(elapsedTime.toString()))
    }

    fun uploadDeviceInfo(context: Context) {
        // The device event is uploaded only when shouldShowStatement returns true. Otherwise the
        // method returns without uploading.
        if (!PermissionStatementHelper.shouldShowStatement(context)) {
            return
        }
        AutoTrace.get().upload(
            SplashTraceEvents.buildOpenIdUniqueVerifyEvent(
                DeviceInfoHelper.getGuid(),
                DeviceInfoHelper.getDeviceModel(),
                DeviceInfoHelper.getBrand(context)
            )
        )
    }

    private fun resolveBizScene(payType: Int, autoRenew: Int): String {
        // The recharge check comes first, so payType 0 wins over any autoRenew value.
        return when {
            payType == 0 -> PayBizScene.RECHARGE.value
            isPeriodicScene(autoRenew) -> PayBizScene.PERIODIC_PAY.value
            else -> PayBizScene.NORMAL_PAY.value
        }
    }

    private fun resolveTraceId(traceId: String?, partnerOrder: String?, prePayToken: String?): String {
        // An empty traceId is treated like a null one, and both fall back to the context looked up
        // from partnerOrder and prePayToken.
        return if (traceId.isNullOrEmpty()) {
            LogRouter.getTraceContext(partnerOrder, prePayToken) ?: "traceId is null"
        } else {
            traceId
        }
    }

    private fun resolveTraceSource(traceSource: String?): String {
        return if (traceSource.isNullOrEmpty()) TraceSource.APP.value else traceSource
    }

    /**
     * This returns null only for a null context. Malformed JSON is caught and gives "", and
     * optString also gives "" when the key is absent.
     */
    private fun parseTradeTraceSource(traceContext: String?): String? {
        return try {
            traceContext?.let { JSONObject(it).optString("tradeTraceSource") }
        } catch (e: Exception) {
            ""
        }
    }

    private fun isPeriodicScene(autoRenew: Int): Boolean {
        // Only autoRenew values 1 and 2 count as periodic. A value such as 0 or 3 does not.
        return 2 == autoRenew || 1 == autoRenew
    }

}
