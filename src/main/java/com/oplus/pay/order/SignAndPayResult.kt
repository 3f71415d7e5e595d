/*
 * Handles each state of a sign-and-pay order request. Loading and error states are forwarded to
 * the shared result through the provider. A success posts the order and then starts the channel
 * payment in the given activity. That payment uses fields from both the OrderResponse and the
 * SignInfo captured at construction.
 */
package com.oplus.pay.order

import android.app.Activity
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.model.request.ChannelExtras
import com.oplus.pay.order.model.request.SignInfo
import com.oplus.pay.order.model.response.OrderResponse

private class SignAndPayResult(
    private val provider: PayCenterProvider,
    private val result: MediatorLiveData<Resource<String>>,
    private val activity: Activity,
    private val signInfo: SignInfo
) : (Resource<OrderResponse>) -> Unit {
    /**
     * Posts the order state and launches the channel payment on success.
     *
     * @param resource Resource<OrderResponse>
     * @return kotlin.Unit
     */
    override fun invoke(resource: Resource<OrderResponse>) {
        when (resource.status) {
            Status.SUCCESS -> {

                // The success is posted to result before launchChannelPay is called.
                provider.postOrderSuccess(resource.data, result)

                // transType falls back to signInfo.transType when the response's value is null or
                // empty, while dynamicTransType always carries the response's own value. For
                // example, a response of "" with a request of "X" sends transType "X" and
                // dynamicTransType "".
                provider.launchChannelPay(
                    activity,
                    signInfo.payType,
                    resource.data,
                    signInfo.appPackage,
                    ChannelExtras(
                        transType = if (resource.data?.transType.isNullOrEmpty()) signInfo.transType else resource.data?.transType,
                        dynamicTransType = resource.data?.transType,
                        channelBizExt = signInfo.channelBizExt
                    ),
                    signInfo.bizExt,
                    null,
                    signInfo.channelBizExt?.channel
                )
            }
            Status.ERROR -> {
                provider.postOrderError(result, resource)
            }

            // Loading only updates result and never touches the activity; any other status is
            // ignored.
            Status.LOADING -> provider.postLoadingState(result)
            else -> {}
        }
    }
}
