/*
 * Handles each state of an old-fashioned sign response. Loading and error states go to the shared
 * result LiveData. A success posts the order and then starts channel payment using the pay type,
 * package, transaction type and business extras from the sign info.
 */
package com.oplus.pay.order

import android.app.Activity
import androidx.lifecycle.e0_2
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.model.request.ChannelExtras
import com.oplus.pay.order.model.request.OldFashionedSignInfo
import com.oplus.pay.order.model.response.OrderResponse

internal class OldFashionedSignResultCallback(
    private val provider: PayCenterProvider,
    private val resultData: e0_2<Resource<String>>,
    private val activity: Activity,
    private val signInfo: OldFashionedSignInfo
) : (Resource<OrderResponse>) -> Unit {

    override fun invoke(res: Resource<OrderResponse>) {
        res.run {
            // A status that matches none of these three branches is ignored.
            when (res.status) {
                Status.LOADING -> provider.postLoadingState(resultData)
                Status.ERROR -> provider.postOrderError(resultData, res)
                Status.SUCCESS -> {
                    provider.postOrderSuccess(res.data, resultData)
                    // Runs only after the success has been posted. The jump value "oldFashioned"
                    // marks this flow, and the last two arguments are passed as null.
                    provider.launchChannelPay(
                        activity,
                        signInfo.payType,
                        res.data,
                        signInfo.appPackage,
                        ChannelExtras(transType = signInfo.transType, jump = "oldFashioned"),
                        signInfo.bizExt,
                        null,
                        null
                    )
                }
            }
        }
    }
}
