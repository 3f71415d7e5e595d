/*
 * Acts as a function object that receives a CalculateResponse Resource and reacts to its status.
 * On ERROR it builds a trace event from the error code, message and serialized data, together with
 * order identifiers taken from bizExt and payReq, and uploads it through AutoTrace. On SUCCESS it
 * reads the deduction fields and then throws NullPointerException. Other statuses do nothing.
 */
package com.oplus.pay.trade.calculate

import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.order.model.response.CalculateResponse
import com.oplus.pay.trade.model.PayRequest
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.analytics.CashierEvents
import json.GsonHolder

class ServerCalculationCallback(
    private val creditSwitchBoxStatus: Boolean,
    private val bizExt: BizExt,
    private val payReq: PayRequest,
) : Function1<Resource<CalculateResponse>, Unit> {

    override fun invoke(it: Resource<CalculateResponse>) {
        when (it.status) {
            Status.SUCCESS -> {
                it.data?.voucherDeductAmount
                it.data?.cocoinDeductAmount
                it.data?.creditDeductAmount
                it.data?.actualCreditCount
                it.data?.combineDiscountAmount
                it.data?.actualAmount
                // no calculator is attached here to take the results
                throw NullPointerException()
            }
            Status.ERROR -> {
                // These five values are passed by position after the error details, so their order
                // must match buildCalculateServerParams.
                val countryCard = bizExt.countryCode
                val source = bizExt.source
                val opId = bizExt.partnerOrder
                val token = bizExt.processToken
                val pid = payReq.mPartnerId
                // A null code is replaced before sending and null data is replaced before JSON
                // serialization; a null message is sent as the text "null" because toString is
                // called on it.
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
