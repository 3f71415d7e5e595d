package com.oplus.pay.safe.usecase

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.FingerStartRegResponse
import app.pay.param.FingerStartRegParam

class TicketRegRequest(
    private val param: FingerStartRegParam,
    private val puc: PasskeyUseCase
) : (String?) -> LiveData<Resource<FingerStartRegResponse>> {
    /**
     * Invoke the registration request with the new ticket.
     * 用新的凭证执行注册请求。
     *
     * @param newTicket The new credential.
     * @return A [LiveData] object containing the registration response.
     */
    override fun invoke(
        newTicket: String?
    ): LiveData<Resource<FingerStartRegResponse>> {
        // This writes into the shared param, so any other holder of the same param object sees the
        // new ticket from now on.
        param.ticket = newTicket
        return puc.safeCenterApi.startFingerReg(param)
    }
}
