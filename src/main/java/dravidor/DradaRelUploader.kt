/*
 * Builds a flat string map describing a payment result event and turns such maps into trace
 * uploads. buildOrderMap fills an insertion-ordered map from its arguments and picks the pay scene
 * from the order type through resolveBizScene. Each upload method reads eleven fixed keys back
 * out, turns missing or null entries into an empty string, passes them by position to a params
 * builder and hands the result to AutoTrace. The object keeps no state, so the map is the only
 * data carried from building to uploading, and the calls can be repeated in any order.
 */
package dravidor

import com.oplus.pay.biz.OrderType
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.monitor.api.model.TransactionResultStatusCodes
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.analytics.OutcomesTraceParams
import paymentresult.ResultReportBuilder

/**
 * 支付埋点上报器
 *
 * 职责：
 *   1. buildOrderMap()  — 将各场景参数打包成 Map<String, String>
 *   2. uploadXxx()      — 从 Map 中取出业务字段，调用 AutoTrace 上报
 */
object DradaRelUploader {

    // =========================================================================
    // Map 构建
    // =========================================================================

    /**
     * 根据入参构建埋点公共 Map。
     *
     * 固定键（BizKeyType）：
     *   KEY_TOKEN            ← processToken
     *   KEY_BIZ_NODE         ← bizNode（默认 BizNode.TRANSACTION_RESULT）
     *   KEY_PAY_BIZ_SCENE    ← 由 type 映射得到
     *   KEY_BIZ_RESULT       ← bizResult（默认 BizResult.SUCCESS）
     *   KEY_BIZ_CODE         ← bizCode（默认 CODE_05_000_0000）
     *   KEY_BIZ_ERROR_MSG    ← bizErrorMsg（默认空串）
     *   KEY_ORDER            ← order
     *   KEY_PRE_TOKEN        ← prePayToken
     * 另外始终写入 processToken / outputResult / payType。
     */
    fun buildOrderMap(
        order:         String = "",
        prePayToken:   String = "",
        processToken:  String = "",
        payType:       String = "",
        outputResult:  String = "",
        bizNode:       String = BizNode.TRANSACTION_RESULT.value,
        type:          OrderType?,
        bizResult:     String = BizResult.SUCCESS.value,
        bizCode:       String = TransactionResultStatusCodes.CODE_05_000_0000.statusCode,
        bizErrorMsg:   String = ""
    ): MutableMap<String, String> {
        // LinkedHashMap keeps keys in the order written below. A later write to an existing key
        // replaces the value but keeps the key's first position. The return type is MutableMap, so
        // callers can add keys before uploading.
        val map = LinkedHashMap<String, String>()
        // ── 固定键 ───────────────────────────────────────────────────────────
        map[BizKeyType.KEY_TOKEN.value]          = processToken
        // bizNode, bizResult and bizCode default to enum values, but any string passed in is
        // stored as is without being checked.
        map[BizKeyType.KEY_BIZ_NODE.value]       = bizNode
        // type has no default, so every caller must pass it, even if only as null. For example,
        // OrderType.SIGNANDPAY stores PayBizScene.PERIODIC_PAY.value here, and null stores
        // PayBizScene.NORMAL_PAY.value.
        map[BizKeyType.KEY_PAY_BIZ_SCENE.value]  = resolveBizScene(type)
        // With no arguments besides type = null, the result and code slots hold the SUCCESS and
        // CODE_05_000_0000 values, so an unfilled map reads as a successful transaction result.
        map[BizKeyType.KEY_BIZ_RESULT.value]     = bizResult
        // bizCode and bizResult are separate keys and are never cross-checked, so a failure result
        // can be stored alongside the default success code.
        map[BizKeyType.KEY_BIZ_CODE.value]       = bizCode
        // An empty bizErrorMsg is still written as a key, so the map always holds this entry even
        // when there is no error.
        map[BizKeyType.KEY_BIZ_ERROR_MSG.value]  = bizErrorMsg

        // ── 订单号 / 预支付 token ─────────────────────────────────────────────
        map[BizKeyType.KEY_ORDER.value]          = order
        // KEY_TRACE_ID and KEY_TRACE_SOURCE are never written in this method. A map built here
        // alone reaches the upload methods with empty strings for those two fields unless the
        // caller adds them.
        map[BizKeyType.KEY_PRE_TOKEN.value]      = prePayToken

        // processToken 与 KEY_TOKEN 值相同，另以原名存入
        map["processToken"]                           = processToken
        // The literal keys are plain strings. If any BizKeyType value were spelled the same, this
        // write would overwrite that slot.
        map["outputResult"]                           = outputResult
        // payType goes into the map only under this literal key. The upload methods below read
        // none of these three literal keys except outputResult.
        map["payType"]                                = payType
        // The same instance is returned, not a copy, so later changes by the caller show up in any
        // upload that uses it.
        return map
    }

    /**
     * 将 OrderType 映射为 PayBizScene 字符串。
     *   SIGN / SIGNANDPAY → PERIODIC_PAY
     *   RECHARGE          → RECHARGE
     *   其他（含 null）    → NORMAL_PAY
     */
    private fun resolveBizScene(type: OrderType?): String {
        // The when runs on a nullable enum. The else branch covers null and every OrderType
        // constant not named above, so the result is never null.
        return when (type) {
            // SIGN and SIGNANDPAY share one branch, so the upload cannot tell these two order
            // types apart by scene.
            OrderType.SIGN,
            OrderType.SIGNANDPAY -> PayBizScene.PERIODIC_PAY.value

            // RECHARGE gets its own scene value, separate from both periodic and normal pay.
            OrderType.RECHARGE   -> PayBizScene.RECHARGE.value
            else                 -> PayBizScene.NORMAL_PAY.value
        }
    }

    // =========================================================================
    // 6 个上报方法 —— 均从 Map 中取值（缺失时取空串），通过 AutoTrace 上报
    // =========================================================================

    fun uploadQueryResultError(map: Map<String, String?>) {
        // The map parameter takes String? values, so a MutableMap<String, String> from
        // buildOrderMap can be passed directly. An absent key and a null value both become "". All
        // arguments are positional Strings, so reordering these lines would send values to the
        // wrong builder parameters and still compile.
        AutoTrace.get().upload(
            OutcomesTraceParams.buildQueryResultErrorParams(
                map[BizKeyType.KEY_TOKEN.value]          ?: "",
                map[BizKeyType.KEY_BIZ_NODE.value]       ?: "",
                map[BizKeyType.KEY_TRACE_ID.value]       ?: "",
                map[BizKeyType.KEY_TRACE_SOURCE.value]   ?: "",
                map[BizKeyType.KEY_BIZ_CODE.value]       ?: "",
                map[BizKeyType.KEY_BIZ_RESULT.value]     ?: "",
                map[BizKeyType.KEY_BIZ_ERROR_MSG.value]  ?: "",
                map[BizKeyType.KEY_PAY_BIZ_SCENE.value]  ?: "",
                map[BizKeyType.KEY_ORDER.value]          ?: "",
                map[BizKeyType.KEY_PRE_TOKEN.value]      ?: "",
                map["outputResult"]                           ?: ""
            )
        )
    }

    /**
     * This uses the same field list, order and empty-string defaults as uploadQueryResultError; only the
     * params builder differs.
     */
    fun uploadQueryResultStart(map: Map<String, String?>) {
        // The upload happens at once through AutoTrace.get(). Nothing is cached here, so calling
        // this twice uploads twice.
        AutoTrace.get().upload(
            OutcomesTraceParams.buildQueryResultStartParams(
                map[BizKeyType.KEY_TOKEN.value]          ?: "",
                map[BizKeyType.KEY_BIZ_NODE.value]       ?: "",
                map[BizKeyType.KEY_TRACE_ID.value]       ?: "",
                map[BizKeyType.KEY_TRACE_SOURCE.value]   ?: "",
                map[BizKeyType.KEY_BIZ_CODE.value]       ?: "",
                map[BizKeyType.KEY_BIZ_RESULT.value]     ?: "",
                map[BizKeyType.KEY_BIZ_ERROR_MSG.value]  ?: "",
                map[BizKeyType.KEY_PAY_BIZ_SCENE.value]  ?: "",
                map[BizKeyType.KEY_ORDER.value]          ?: "",
                map[BizKeyType.KEY_PRE_TOKEN.value]      ?: "",
                map["outputResult"]                           ?: ""
            )
        )
    }

    /**
     * This uses the same field list, order and empty-string defaults as uploadQueryResultError; only the
     * params builder differs.
     */
    fun uploadQueryResultSuccess(map: Map<String, String?>) {
        // Reads the map only and never changes it, so the same map can be passed to several upload
        // methods in turn.
        AutoTrace.get().upload(
            OutcomesTraceParams.buildQueryResultSuccessParams(
                map[BizKeyType.KEY_TOKEN.value]          ?: "",
                map[BizKeyType.KEY_BIZ_NODE.value]       ?: "",
                map[BizKeyType.KEY_TRACE_ID.value]       ?: "",
                map[BizKeyType.KEY_TRACE_SOURCE.value]   ?: "",
                map[BizKeyType.KEY_BIZ_CODE.value]       ?: "",
                map[BizKeyType.KEY_BIZ_RESULT.value]     ?: "",
                map[BizKeyType.KEY_BIZ_ERROR_MSG.value]  ?: "",
                map[BizKeyType.KEY_PAY_BIZ_SCENE.value]  ?: "",
                map[BizKeyType.KEY_ORDER.value]          ?: "",
                map[BizKeyType.KEY_PRE_TOKEN.value]      ?: "",
                map["outputResult"]                           ?: ""
            )
        )
    }

    /**
     * @param code 随上报一同传入的结果码
     */
    fun uploadPayResultNotify(code: String, map: Map<String, String?>) {
        // code goes in front of the same eleven map fields and goes to ResultReportBuilder rather
        // than OutcomesTraceParams. It is separate from KEY_BIZ_CODE, which is still read from the
        // map below.
        AutoTrace.get().upload(
            ResultReportBuilder.buildPayResultNotifyReport(
                code,
                map[BizKeyType.KEY_TOKEN.value]          ?: "",
                map[BizKeyType.KEY_BIZ_NODE.value]       ?: "",
                map[BizKeyType.KEY_TRACE_ID.value]       ?: "",
                map[BizKeyType.KEY_TRACE_SOURCE.value]   ?: "",
                map[BizKeyType.KEY_BIZ_CODE.value]       ?: "",
                map[BizKeyType.KEY_BIZ_RESULT.value]     ?: "",
                map[BizKeyType.KEY_BIZ_ERROR_MSG.value]  ?: "",
                map[BizKeyType.KEY_PAY_BIZ_SCENE.value]  ?: "",
                map[BizKeyType.KEY_ORDER.value]          ?: "",
                map[BizKeyType.KEY_PRE_TOKEN.value]      ?: "",
                map["outputResult"]                           ?: ""
            )
        )
    }

    /**
     * This uses the same field list, order and empty-string defaults as uploadQueryResultError; only the
     * params builder differs.
     */
    fun uploadTransactionResult(map: Map<String, String?>) {
        // With a map straight from buildOrderMap's defaults, this sends the TRANSACTION_RESULT
        // node, the SUCCESS result and code CODE_05_000_0000, with empty trace fields.
        AutoTrace.get().upload(
            OutcomesTraceParams.buildTransactionResultParams(
                map[BizKeyType.KEY_TOKEN.value]          ?: "",
                map[BizKeyType.KEY_BIZ_NODE.value]       ?: "",
                map[BizKeyType.KEY_TRACE_ID.value]       ?: "",
                map[BizKeyType.KEY_TRACE_SOURCE.value]   ?: "",
                map[BizKeyType.KEY_BIZ_CODE.value]       ?: "",
                map[BizKeyType.KEY_BIZ_RESULT.value]     ?: "",
                map[BizKeyType.KEY_BIZ_ERROR_MSG.value]  ?: "",
                map[BizKeyType.KEY_PAY_BIZ_SCENE.value]  ?: "",
                map[BizKeyType.KEY_ORDER.value]          ?: "",
                map[BizKeyType.KEY_PRE_TOKEN.value]      ?: "",
                map["outputResult"]                           ?: ""
            )
        )
    }

    /**
     * This uses the same field list, order and empty-string defaults as uploadQueryResultError; only the
     * params builder differs.
     */
    fun uploadTransactionResultStart(map: Map<String, String?>) {
        // The start event reads the same keys as the final result event. A caller that wants
        // different node or result values for the start must put them into the map before this
        // call.
        AutoTrace.get().upload(
            OutcomesTraceParams.buildTransactionResultStartParams(
                map[BizKeyType.KEY_TOKEN.value]          ?: "",
                map[BizKeyType.KEY_BIZ_NODE.value]       ?: "",
                map[BizKeyType.KEY_TRACE_ID.value]       ?: "",
                map[BizKeyType.KEY_TRACE_SOURCE.value]   ?: "",
                map[BizKeyType.KEY_BIZ_CODE.value]       ?: "",
                map[BizKeyType.KEY_BIZ_RESULT.value]     ?: "",
                map[BizKeyType.KEY_BIZ_ERROR_MSG.value]  ?: "",
                map[BizKeyType.KEY_PAY_BIZ_SCENE.value]  ?: "",
                map[BizKeyType.KEY_ORDER.value]          ?: "",
                map[BizKeyType.KEY_PRE_TOKEN.value]      ?: "",
                map["outputResult"]                           ?: ""
            )
        )
    }

}
