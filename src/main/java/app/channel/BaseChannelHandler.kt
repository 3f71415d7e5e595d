package app.channel

import app.analytics.AnalyticsEvents
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.platform.usercenter.trace.rumtime.AutoTrace

/**
 * Description : 渠道处理类基类
 */
abstract class BaseChannelHandler {

    /**
     * 上报行为埋点
     */
    fun reportStat(openChannelParams: OpenChannelParams,resultId:String) {
        // channelOrder is always sent empty; payType comes from paymentCode, other fields from
        // bizExtra, and resultId is sent as result_id.
        AutoTrace.get().upload(
            AnalyticsEvents.openChannelStart(
                countryCode = openChannelParams.bizExtra.countryCode,
                source = openChannelParams.bizExtra.source,
                order = openChannelParams.bizExtra.partnerOrder,
                token = openChannelParams.bizExtra.processToken,
                partnerId = openChannelParams.bizExtra.partnerCode,
                payType = openChannelParams.paymentCode,
                channelOrder = "",
                resultId = resultId
            )
        )
    }
}
