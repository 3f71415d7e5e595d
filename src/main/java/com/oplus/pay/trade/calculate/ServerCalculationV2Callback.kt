/*
 * Acts as a function object that receives a CalculateResponseV2 Resource. On ERROR it uploads a
 * trace event built from the error details plus identifiers taken from bizExt and payReq. On
 * SUCCESS it throws NullPointerException, and any other status is ignored.
 */
package com.oplus.pay.trade.calculate

import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.order.model.response.CalculateResponseV2
import com.oplus.pay.trade.model.PayRequest
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.analytics.CashierEvents
import json.GsonHolder

class ServerCalculationV2Callback(
    private val creditSwitchBoxStatus: Boolean,
    private val bizExt: BizExt,
    private val payReq: PayRequest,
) : Function1<Resource<CalculateResponseV2>, Unit> {

    override fun invoke(it: Resource<CalculateResponseV2>) {
        when (it.status) {
            Status.SUCCESS -> {
                // no calculator is attached here to take the results
                throw NullPointerException()
            }
            // Country code, source, partner order, process token and partner id are read here and
            // passed by position after the error details.
            Status.ERROR -> {
                val countryCard = bizExt.countryCode
                val source = bizExt.source
                val opId = bizExt.partnerOrder
                val token = bizExt.processToken
                val pid = payReq.mPartnerId
                // A missing code or missing data is replaced before upload instead of being passed
                // as null, and the message is stringified, so a null message becomes "null".
                AutoTrace.get().upload(
                    CashierEvents.buildCalculateServerParams(
                        it.code ?: "",
                        it.message.toString(),
                        GsonHolder.toJson(it.data ?: ""),
                        countryCard,
                        source,
                        opId,
                        token,
                        pid
                    )
                )
            }
            else -> {}
        }
    }
}
