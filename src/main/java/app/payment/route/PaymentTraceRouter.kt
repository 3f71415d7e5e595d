/*
 * Builds the tracking map and the provider route path for the payment channel step, and uploads
 * channel routing and channel pay start and end events. buildTraceMap packs the routing fields
 * into a string map keyed by BizKeyType values plus four literal keys. Each upload method reads
 * those same keys back, turning any missing entry into an empty string, and passes them to a
 * PayTrackEvents2 builder whose event goes to AutoTrace. The two public path builders take fields
 * from an OrderInfo or an OpenChannelParams and hand them to buildProviderPath, whose layout
 * depends on BizHelper.isFlavorChina(). Every method first offers its call to PatchProxy and
 * returns the patch result instead when that result is supported.
 */
package app.payment.route

import app.analytics.PayTrackEvents2
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.OrderType
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.order.model.request.OrderInfo
import com.platform.usercenter.trace.rumtime.AutoTrace

/**
 * Holds no state besides changeQuickRedirect, so all callers share this one instance and the
 * methods work only from their arguments, BizHelper.isFlavorChina() and AutoTrace.
 */
object PaymentTraceRouter {

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null


    /**
     * 构建打点数据
     * @param traceId 跟踪ID
     * @param order 业务订单号
     * @param prePayToken 凭证token
     * @param processToken 业务进程唯一标识
     * @param routingMethod 路由方式
     * @param outputResult 路由结果
     * @param payType 支付模式
     */
    fun buildTraceMap(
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
        bizErrorMsg: String,
    ): Map<String,String> {
        // The argument array and the twelve String classes follow the parameter declaration order,
        // with a number distinct to this method; adding, removing or reordering a parameter means
        // changing both arrays together.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(traceId,order,prePayToken,processToken,routingMethod,outputResult,payType,bizNode,payBizScene,bizResult,bizCode,bizErrorMsg), this, changeQuickRedirect,false, 2762, arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java), MutableMap::class.java)
        // When the patch handles the call, its result is returned in place of the map built below.
        if (result.isSupported){
            return result.result as Map<String,String>
        }
        // bizErrorMsg has no default, so it is the only argument a caller must supply.
        // buildTraceMap(bizErrorMsg = "") gives a CHANNEL_ROUTING, NORMAL_PAY, SUCCESS record with
        // code CODE_03_000_0000 and empty strings for every id field.
        return mutableMapOf<String,String>().apply {
            // processToken is stored twice, here under KEY_TOKEN and again below under the literal
            // "processToken", because the upload methods read it for both token and processToken.
            this[BizKeyType.KEY_TOKEN.value] = processToken
            this[BizKeyType.KEY_BIZ_NODE.value] = bizNode
            this[BizKeyType.KEY_TRACE_ID.value] = traceId
            this[BizKeyType.KEY_PAY_BIZ_SCENE.value] = payBizScene
            this[BizKeyType.KEY_BIZ_RESULT.value] = bizResult
            this[BizKeyType.KEY_BIZ_CODE.value] = bizCode
            this[BizKeyType.KEY_BIZ_ERROR_MSG.value] = bizErrorMsg
            this[BizKeyType.KEY_ORDER.value] = order
            this[BizKeyType.KEY_PRE_TOKEN.value] = prePayToken
            // These four literal keys must match the strings read back in the upload methods
            // exactly, or those fields upload as empty.
            this["processToken"] = processToken
            this["routingMethod"] = routingMethod
            this["outputResult"] = outputResult
            this["payType"] = payType
        }


    }

    /**
     * 构建Path根据业务参数（路由参数）
     */
    private fun buildProviderPath(paymentCode: String?, paymentType: String?, channel: String?,
        channelPaymentScene: String?): String {
        // Same patch check as buildTraceMap, with four String arguments and a String result.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(paymentCode,paymentType,channel,channelPaymentScene), this, changeQuickRedirect,false, 2761, arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java, String::class.java), String::class.java)
        if (result.isSupported){
            return result.result as String
        }
        // Segments are joined in a fixed order and empty or null parts are dropped. In
        // China, code "A", type "B", channel null and scene "C" give "/A/B/C/provider". Outside
        // China only channel then type are used: "X" and "Y" give "/X/Y/provider", and both empty
        // give "/provider".
        val isChina = BizHelper.isFlavorChina()
        return if (isChina) {
            "${ if (!paymentCode.isNullOrEmpty()) "/$paymentCode" else "" }" +
                    "${ if (!paymentType.isNullOrEmpty()) "/$paymentType" else "" }" +
                    "${ if (!channel.isNullOrEmpty()) "/$channel" else "" }" +
                    "${ if (!channelPaymentScene.isNullOrEmpty()) "/$channelPaymentScene" else ""}"+
                    "/provider"
        }else{ //国际路径倒序
            "${ if (!channel.isNullOrEmpty()) "/$channel" else "" }" +
                    "${ if (!paymentType.isNullOrEmpty()) "/$paymentType" else "" }" +
                    "/provider"
        }
    }

    /**
     *  根据Order对象构建Path
     *  @param orderInfo Order对象
     */
    fun buildPathFromOrderInfo(orderInfo: OrderInfo?) : String {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(orderInfo), this, changeQuickRedirect,false, 2759, arrayOf<Class<*>>(OrderInfo::class.java), String::class.java)
        if (result.isSupported){
            return result.result as String
        }
        // channelBizExt is only consulted outside China; the China branch ignores it.
        val bizExt = orderInfo?.channelBizExt
        // In China the route code comes from payType. Elsewhere it comes from
        // channelBizExt.channel, and it becomes "" when orderInfo, the ext or its channel is null.
        val channel: String? = when(BizHelper.isFlavorChina()){
            false -> bizExt?.channel ?: ""
            true -> orderInfo?.payType
        }
        val paymentCode = channel
        val paymentType = orderInfo?.paymentType
        // Outside China the channel is reused as the third argument, and it lands in the channel
        // slot that the international layout reads.
        val channelPaymentScene = when(BizHelper.isFlavorChina()){
            true -> ""
            false -> channel
        }
        // The scene slot is always "". In China, payType "P" and paymentType "T" give
        // buildProviderPath("P","T","","") = "/P/T/provider". Outside, channel "C" and paymentType
        // "T" give "/C/T/provider". A null orderInfo gives "/provider" in both.
        return buildProviderPath(paymentCode,paymentType,channelPaymentScene,"")
    }

    /**
     *  根据ChannelParams对象构建Path
     *  @param channelParams ChannelParams对象
     */
    fun buildPathFromChannelParams(channelParams: OpenChannelParams?) : String {
        // Same patch check, with one OpenChannelParams argument and a String result.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(channelParams), this, changeQuickRedirect,false, 2760, arrayOf<Class<*>>(OpenChannelParams::class.java), String::class.java)
        if (result.isSupported){
            return result.result as String
        }
        // Each field passes through unchanged. A null channelParams makes all four null, so the
        // path is just "/provider". Outside China, paymentCode and channelPaymentScene are read
        // but not used in the path.
        val paymentCode = channelParams?.paymentCode
        val paymentType = channelParams?.paymentType
        val channel = channelParams?.channelCode
        val channelPaymentScene = channelParams?.channelPaymentScene
        return buildProviderPath(paymentCode,paymentType,channel,channelPaymentScene)
    }

    /**
     * OrderType映射到PayBizScene
     */
    fun mapOrderTypeToScene(orderType: OrderType?) : String{
        // Same patch check, with one OrderType argument and a String result.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(orderType), this, changeQuickRedirect,false, 2758, arrayOf<Class<*>>(OrderType::class.java), String::class.java)
        if (result.isSupported){
            return result.result as String
        }
        // A null or unlisted orderType falls to NORMAL_PAY. SIGN and SIGNANDPAY both give
        // PERIODIC_PAY, and RECHARGE gives RECHARGE.
        return when(orderType){
            OrderType.SIGN,OrderType.SIGNANDPAY -> PayBizScene.PERIODIC_PAY.value // 周期支付
            OrderType.RECHARGE -> PayBizScene.RECHARGE.value //充值
            else -> PayBizScene.NORMAL_PAY.value //普通支付
        }
    }

    /**
     * 上传渠道支付结束埋点
     */
    fun uploadChannelPayEnd(buildCommonMap: Map<String,String>) {
        // When the patch handles the call, nothing is uploaded here at all.
        if (PatchProxy.proxy(arrayOf<Any?>(buildCommonMap), this, changeQuickRedirect,false, 2767, arrayOf<Class<*>>(MutableMap::class.java), Void.TYPE).isSupported){
            return
        }
        // Each lookup uses orEmpty, so a partial map still uploads, with "" for every key it
        // lacks. buildTraceMap writes no entry under KEY_TRACE_SOURCE, so traceSource comes only
        // from entries a caller adds to the map itself.
        AutoTrace.get().upload(PayTrackEvents2.buildChannelPayEnd(
            token = buildCommonMap[BizKeyType.KEY_TOKEN.value].orEmpty(), //凭证
            bizNode = buildCommonMap[BizKeyType.KEY_BIZ_NODE.value].orEmpty(),
            traceId = buildCommonMap[BizKeyType.KEY_TRACE_ID.value].orEmpty(),
            traceSource = buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value].orEmpty(),
            bizCode = buildCommonMap[BizKeyType.KEY_BIZ_CODE.value].orEmpty(),
            bizResult = buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value].orEmpty(),
            bizErrorMsg = buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value].orEmpty(),
            payBizScene = buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value].orEmpty(),
            order = buildCommonMap[BizKeyType.KEY_ORDER.value].orEmpty(),
            processToken = buildCommonMap["processToken"].orEmpty(), //业务进程唯一标识
            prePayToken = buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value].orEmpty(),
            routingMethod = buildCommonMap["routingMethod"].orEmpty(), //路由方式
            outputResult = buildCommonMap["outputResult"].orEmpty(), //路由结果
            payType = buildCommonMap["payType"].orEmpty(), //支付模式
        ))
    }

    /**
     * 上传渠道支付开始埋点
     */
    fun uploadChannelPayStart(buildCommonMap: Map<String,String>) {
        // Same patch skip as uploadChannelPayEnd.
        if (PatchProxy.proxy(arrayOf<Any?>(buildCommonMap), this, changeQuickRedirect,false, 2766, arrayOf<Class<*>>(MutableMap::class.java), Void.TYPE).isSupported){
            return
        }
        // Key-to-argument mapping is identical to uploadChannelPayEnd and only the event builder
        // differs, so a new field must be added to all four upload methods and to buildTraceMap.
        AutoTrace.get().upload(PayTrackEvents2.buildChannelPayStart(
            token = buildCommonMap[BizKeyType.KEY_TOKEN.value].orEmpty(), //凭证
            bizNode = buildCommonMap[BizKeyType.KEY_BIZ_NODE.value].orEmpty(),
            traceId = buildCommonMap[BizKeyType.KEY_TRACE_ID.value].orEmpty(),
            traceSource = buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value].orEmpty(),
            bizCode = buildCommonMap[BizKeyType.KEY_BIZ_CODE.value].orEmpty(),
            bizResult = buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value].orEmpty(),
            bizErrorMsg = buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value].orEmpty(),
            payBizScene = buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value].orEmpty(),
            order = buildCommonMap[BizKeyType.KEY_ORDER.value].orEmpty(),
            processToken = buildCommonMap["processToken"].orEmpty(), //业务进程唯一标识
            prePayToken = buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value].orEmpty(),
            routingMethod = buildCommonMap["routingMethod"].orEmpty(), //路由方式
            outputResult = buildCommonMap["outputResult"].orEmpty(), //路由结果
            payType = buildCommonMap["payType"].orEmpty(), //支付模式
        ))
    }

    /**
     * 上传渠道路由结束埋点
     */
    fun uploadChannelRoutingEnd(buildCommonMap: Map<String,String>) {
        // Same patch skip as the other upload methods.
        if (PatchProxy.proxy(arrayOf<Any?>(buildCommonMap), this, changeQuickRedirect,false, 2765, arrayOf<Class<*>>(MutableMap::class.java), Void.TYPE).isSupported){
            return
        }
        // Builds the routing end event from the same fourteen lookups. The bizResult, bizCode and
        // bizErrorMsg it sends are whatever the caller put in the map, not values derived here.
        AutoTrace.get().upload(PayTrackEvents2.buildChannelRoutingEnd(
            token = buildCommonMap[BizKeyType.KEY_TOKEN.value].orEmpty(), //凭证
            bizNode = buildCommonMap[BizKeyType.KEY_BIZ_NODE.value].orEmpty(),
            traceId = buildCommonMap[BizKeyType.KEY_TRACE_ID.value].orEmpty(),
            traceSource = buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value].orEmpty(),
            bizCode = buildCommonMap[BizKeyType.KEY_BIZ_CODE.value].orEmpty(),
            bizResult = buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value].orEmpty(),
            bizErrorMsg = buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value].orEmpty(),
            payBizScene = buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value].orEmpty(),
            order = buildCommonMap[BizKeyType.KEY_ORDER.value].orEmpty(),
            processToken = buildCommonMap["processToken"].orEmpty(), //业务进程唯一标识
            prePayToken = buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value].orEmpty(),
            routingMethod = buildCommonMap["routingMethod"].orEmpty(), //路由方式
            outputResult = buildCommonMap["outputResult"].orEmpty(), //路由结果
            payType = buildCommonMap["payType"].orEmpty(), //支付模式
        ))
    }

    /**
     * 上传渠道路由开始埋点
     */
    fun uploadChannelRoutingStart(buildCommonMap: Map<String,String>) {
        // Same patch skip as the other upload methods.
        if (PatchProxy.proxy(arrayOf<Any?>(buildCommonMap), this, changeQuickRedirect,false, 2764, arrayOf<Class<*>>(MutableMap::class.java), Void.TYPE).isSupported){
            return
        }
        // Routing start event, read from the same keys. Because buildTraceMap defaults to
        // CHANNEL_ROUTING and SUCCESS, a start map built with defaults carries those values unless
        // the caller overrides them.
        AutoTrace.get().upload(PayTrackEvents2.buildChannelRoutingStart(
            token = buildCommonMap[BizKeyType.KEY_TOKEN.value].orEmpty(), //凭证
            bizNode = buildCommonMap[BizKeyType.KEY_BIZ_NODE.value].orEmpty(),
            traceId = buildCommonMap[BizKeyType.KEY_TRACE_ID.value].orEmpty(),
            traceSource = buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value].orEmpty(),
            bizCode = buildCommonMap[BizKeyType.KEY_BIZ_CODE.value].orEmpty(),
            bizResult = buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value].orEmpty(),
            bizErrorMsg = buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value].orEmpty(),
            payBizScene = buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value].orEmpty(),
            order = buildCommonMap[BizKeyType.KEY_ORDER.value].orEmpty(),
            processToken = buildCommonMap["processToken"].orEmpty(), //业务进程唯一标识
            prePayToken = buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value].orEmpty(),
            routingMethod = buildCommonMap["routingMethod"].orEmpty(), //路由方式
            outputResult = buildCommonMap["outputResult"].orEmpty(), //路由结果
            payType = buildCommonMap["payType"].orEmpty(), //支付模式
        ))
    }

}
