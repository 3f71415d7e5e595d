/*
 * Reports progress of opening a channel: public helpers forward to private ones that broadcast a
 * loading flag over the default EventBus, write an error or success Resource into a caller-owned
 * LiveData, or upload an open-channel start event through AutoTrace. The LiveData helpers assign
 * value directly, so they take effect at once and must run on the main thread.
 */
package app.pay.miniprogram

import androidx.lifecycle.MutableLiveData
import app.analytics.UnionPayEvents
import com.oplus.pay.basic.Resource
import com.oplus.pay.channel.cn.qmf.ui.QmfUiFlag
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.platform.usercenter.trace.rumtime.AutoTrace
import org.greenrobot.eventbus.EventBus

fun postLoadingState(loading: Boolean) {
    postLoadingEvent(loading)
}

fun postErrorResult(errorCode: Int, errorMsg: String, result: MutableLiveData<Resource<OpenChannelResult>>) {
    setErrorValue(errorCode, errorMsg, result)
}

fun postSuccessResult(data: OpenChannelResult, result: MutableLiveData<Resource<OpenChannelResult>>) {
    setSuccessValue(data, result)
}

fun uploadTrace(params: OpenChannelParams, traceId: String) {
    uploadChannelTrace(params,traceId)
}


/**
 * Replaces whatever the LiveData held, so observers see only this error and not an earlier value.
 */
private fun setErrorValue(errorCode: Int, errorMsg: String, result: MutableLiveData<Resource<OpenChannelResult>>) {
    result.value = Resource.errorWithIntCode(errorCode, errorMsg)
}

/**
 * Only subscribers registered on the default EventBus receive the QmfUiFlag, whose enabled field
 * equals loading.
 */
private fun postLoadingEvent(loading: Boolean) {
    EventBus.getDefault().post(
        QmfUiFlag(
            enabled = loading
        )
    )
}

private fun setSuccessValue(data: OpenChannelResult, result: MutableLiveData<Resource<OpenChannelResult>>) {
    result.value = Resource.success(data)
}

/**
 * Copies the order, token, partner and source fields from bizExtra, the payment code and the
 * channel data, and tags the event with traceId as its resultId.
 */
private fun uploadChannelTrace(params: OpenChannelParams,traceId: String) {
    AutoTrace.get().upload(
        UnionPayEvents.openChannelStart(
            countryCode = params.bizExtra.countryCode,
            source = params.bizExtra.source,
            order = params.bizExtra.partnerOrder,
            token = params.bizExtra.processToken,
            partnerId = params.bizExtra.partnerCode,
            payType = params.paymentCode,
            channelOrder = params.channelOrder.channelData,
            resultId = traceId
        )
    )
}
