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
        // payToken is always sent empty; paymentType comes from paymentCode, other fields from
        // bizExtra, and resultId becomes the event code.
        AutoTrace.get().upload(
            AnalyticsEvents.statEvent(
                countryCode = openChannelParams.bizExtra.countryCode,
                source = openChannelParams.bizExtra.source,
                partnerOrder = openChannelParams.bizExtra.partnerOrder,
                processToken = openChannelParams.bizExtra.processToken,
                partnerCode = openChannelParams.bizExtra.partnerCode,
                paymentType = openChannelParams.paymentCode,
                payToken = "",
                code = resultId
            )
        )
    }
}
