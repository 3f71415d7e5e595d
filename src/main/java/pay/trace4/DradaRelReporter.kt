/*
 * Builds and uploads channel payment trace events. Callers build a string map of trace fields with
 * createMapWithDefaults or buildTraceParams, keep it, and pass it to an upload function. That
 * function reads the keys back, hands them to a PaymentEventReporter builder and uploads the
 * result through AutoTrace. The map is the only data shared between building and uploading, so the
 * keys written by buildTraceParams and the keys read on upload must stay matched. The object holds
 * no state of its own. Separate helpers turn an OrderType into a scene value and an OrderInfo into
 * a provider path whose layout depends on BizHelper.isFlavorChina.
 */
package pay.trace4

import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.model.ChannelBizExt
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.order.model.request.OrderInfo
import com.platform.usercenter.trace.rumtime.AutoTrace
import pay.report.providers.PaymentEventReporter

/**
 * 支付链路追踪上报工具类。
 *
 * 职责：
 * - 构建 LinkedHashMap 形式的参数（由 [createMapWithDefaults] / [buildTraceParams] 产生）
 * - 将已构建的参数 Map 上报到 AutoTrace
 *
 * 无状态（无全局可变 MAP），由调用方构造并持有参数 Map。
 */
object DradaRelReporter {

    // ---------------------------------------------------------------------
    // 公共 API
    // ---------------------------------------------------------------------

    /**
     * 构建具有完整默认值的参数 Map。全部参数给出默认值便于调用方只关注业务字段。
     */
    fun createMapWithDefaults(
            traceId: String = "",
            order: String = "",
            prePayToken: String = "",
            processToken: String = "",
            routingMethod: String = "",
            outputResult: String = "",
            payType: String = "",
            bizNode: String = BizNode.CHANNEL_ROUTING.value,
            payBizScene: String = PayBizScene.NORMAL_PAY.value,
            bizResult: String = BizResult.SUCCESS.value,
            bizCode: String = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode,
            bizErrorMsg: String = ""
    ): Map<String, String> = buildTraceParams(
            traceId = traceId,
            order = order,
            prePayToken = prePayToken,
            processToken = processToken,
            routingMethod = routingMethod,
            outputResult = outputResult,
            payType = payType,
            bizNode = bizNode,
            payBizScene = payBizScene,
            bizResult = bizResult,
            bizCode = bizCode,
            bizErrorMsg = bizErrorMsg
    )

    /**
     * 基于入参构建 LinkedHashMap 参数集合（按插入顺序保存）。
     */
    fun buildTraceParams(
            traceId: String,
            order: String,
            prePayToken: String,
            processToken: String,
            routingMethod: String,
            outputResult: String,
            payType: String,
            bizNode: String,
            payBizScene: String,
            bizResult: String,
            bizCode: String,
            bizErrorMsg: String
    ): Map<String, String> {
        // With several pairs, mapOf keeps insertion order. If two keys are equal, the later pair
        // wins. processToken is stored twice, under KEY_TOKEN and under the literal
        // "processToken", and each upload function reads both of them back. KEY_TRACE_SOURCE is
        // never written here, so a map built this way uploads an empty traceSource unless the
        // caller adds that key. With all defaults, every field is "" except bizNode, payBizScene,
        // bizResult and bizCode.
        return mapOf(
            BizKeyType.KEY_TOKEN.value to processToken,
            BizKeyType.KEY_BIZ_NODE.value to bizNode,
            BizKeyType.KEY_TRACE_ID.value to traceId,
            BizKeyType.KEY_PAY_BIZ_SCENE.value to payBizScene,
            BizKeyType.KEY_BIZ_RESULT.value to bizResult,
            BizKeyType.KEY_BIZ_CODE.value to bizCode,
            BizKeyType.KEY_BIZ_ERROR_MSG.value to bizErrorMsg,
            BizKeyType.KEY_ORDER.value to order,
            BizKeyType.KEY_PRE_TOKEN.value to prePayToken,
            "processToken" to processToken,
            "routingMethod" to routingMethod,
            "outputResult" to outputResult,
            "payType" to payType,
        )
    }

    // ---------------------------------------------------------------------
    // trace 上报入口
    // ---------------------------------------------------------------------

    /** 上报渠道支付结束事件，缺失的键按空字符串处理。 */
    fun uploadChannelPayEnd(map: Map<String, String>) {
        // Reads the same keys as buildTraceParams writes, and any missing key becomes "".
        // uploadChannelPayStart and uploadChannelRoutingStart differ from this method only in the builder
        // they call.
        AutoTrace.get().upload(
            PaymentEventReporter.buildChannelPayEndParams(
                token = map[BizKeyType.KEY_TOKEN.value] ?: "",
                bizNode = map[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                traceId = map[BizKeyType.KEY_TRACE_ID.value] ?: "",
                traceSource = map[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                bizCode = map[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                bizResult = map[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                bizErrorMsg = map[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                payBizScene = map[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                order = map[BizKeyType.KEY_ORDER.value] ?: "",
                prePayToken = map[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                processToken = map["processToken"] ?: "",
                routingMethod = map["routingMethod"] ?: "",
                outputResult = map["outputResult"] ?: "",
                payType = map["payType"] ?: ""
            )
        )
    }

    /** 上报渠道支付开始事件，缺失的键按空字符串处理。 */
    fun uploadChannelPayStart(map: Map<String, String>) {
        // The map is only read. Keys the builder does not ask for are ignored, and a missing key
        // becomes "" rather than failing, so even an empty map still produces an upload with
        // all-empty fields.
        AutoTrace.get().upload(
            PaymentEventReporter.buildChannelPayStartParams(
                token = map[BizKeyType.KEY_TOKEN.value] ?: "",
                bizNode = map[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                traceId = map[BizKeyType.KEY_TRACE_ID.value] ?: "",
                traceSource = map[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                bizCode = map[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                bizResult = map[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                bizErrorMsg = map[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                payBizScene = map[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                order = map[BizKeyType.KEY_ORDER.value] ?: "",
                prePayToken = map[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                processToken = map["processToken"] ?: "",
                routingMethod = map["routingMethod"] ?: "",
                outputResult = map["outputResult"] ?: "",
                payType = map["payType"] ?: ""
            )
        )
    }

    /** 上报渠道路由开始事件，缺失的键按空字符串处理。 */
    fun uploadChannelRoutingStart(map: Map<String, String>) {
        // A map from createMapWithDefaults keeps its default bizNode here. A caller that needs a
        // different node for this event must pass it in when building the map.
        AutoTrace.get().upload(
            PaymentEventReporter.buildChannelRoutingStartParams(
                token = map[BizKeyType.KEY_TOKEN.value] ?: "",
                bizNode = map[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                traceId = map[BizKeyType.KEY_TRACE_ID.value] ?: "",
                traceSource = map[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                bizCode = map[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                bizResult = map[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                bizErrorMsg = map[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                payBizScene = map[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                order = map[BizKeyType.KEY_ORDER.value] ?: "",
                prePayToken = map[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                processToken = map["processToken"] ?: "",
                routingMethod = map["routingMethod"] ?: "",
                outputResult = map["outputResult"] ?: "",
                payType = map["payType"] ?: ""
            )
        )
    }

    // ---------------------------------------------------------------------
    // 通用辅助函数
    // ---------------------------------------------------------------------

    /** 将 OrderType 映射为埋点用的业务场景值。 */
    fun mapOrderTypeToScene(type: OrderType?): String = when (type) {
        // The check is an exact match on the enum constant. Any other type, and also null, falls
        // through to NORMAL_PAY.
        OrderType.RECHARGE -> PayBizScene.RECHARGE.value
        // Both SIGN and SIGNANDPAY give PERIODIC_PAY. For example, OrderType.SIGNANDPAY maps to
        // PayBizScene.PERIODIC_PAY.value.
        OrderType.SIGN, OrderType.SIGNANDPAY -> PayBizScene.PERIODIC_PAY.value
        else -> PayBizScene.NORMAL_PAY.value
    }

    /** 由订单构造 provider 路径。 */
    fun buildProviderPathForOrder(info: OrderInfo?): String {
        // A null info makes every later read null. Both layouts then skip every segment, so the
        // result is just "/provider".
        val channelBizExt: ChannelBizExt? = info?.channelBizExt
        // For the China flavor the first segment is the order's own payType, which may be null.
        // For the other flavor it is the channel from channelBizExt, or "" when that is absent.
        val payType = if (BizHelper.isFlavorChina()) {
            info?.payType
        } else {
            // An empty channel here leads to no leading segment, because buildProviderPath skips
            // empty values.
            channelBizExt?.channel ?: ""
        }
        // For the China flavor, fallbackPayType and suffix are both "", so only payType and
        // paymentType can appear: payType "A" with a null paymentType gives "/A/provider". For the
        // other flavor, buildProviderPath ignores its first argument and reads the channel through
        // fallbackPayType: channel "X" with paymentType "Y" gives "/X/Y/provider". The flavor is
        // checked again at each call site and inside buildProviderPath.
        return buildProviderPath(
            payType,
            info?.paymentType,
            if (BizHelper.isFlavorChina()) "" else payType,
            "",
        )
    }

    /** 拼接 provider 路径：空段被跳过，段的顺序取决于是否为国内版本。 */
    private fun buildProviderPath(
        payType: String?,
        paymentType: String?,
        fallbackPayType: String?,
        suffix: String?
    ): String {
        // Every segment is skipped when null or empty. The other layout ignores payType and puts
        // fallbackPayType before paymentType. For example, fallback "A" with paymentType "B" gives
        // "/A/B/provider".
        return if (BizHelper.isFlavorChina()) {
            (if (payType.isNullOrEmpty()) "" else "/$payType") +
                (if (paymentType.isNullOrEmpty()) "" else "/$paymentType") +
                (if (fallbackPayType.isNullOrEmpty()) "" else "/$fallbackPayType") +
                (if (suffix.isNullOrEmpty()) "" else "/$suffix") +
                "/provider"
        } else {
            (if (fallbackPayType.isNullOrEmpty()) "" else "/$fallbackPayType") +
                (if (paymentType.isNullOrEmpty()) "" else "/$paymentType") +
                "/provider"
        }
    }
}
