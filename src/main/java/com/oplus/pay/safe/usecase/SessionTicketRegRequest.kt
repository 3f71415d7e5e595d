package com.oplus.pay.safe.usecase

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.FingerStartRegResponse
import app.pay.param.FingerStartRegParam

class SessionTicketRegRequest(
    private val param: FingerStartRegParam,
    private val puc: PasskeyUseCase
) : (String?) -> LiveData<Resource<FingerStartRegResponse>> {
    /**
     * Executes the registration request with a session ticket.
     * 使用会话凭证执行注册请求。
     *
     * @param sessionTicket The session ticket.
     * @return A [LiveData] object containing the registration response.
     */
    override fun invoke(
        sessionTicket: String?
    ): LiveData<Resource<FingerStartRegResponse>> {
        // Only sessionTicket is overwritten. Every other field keeps its current value in the
        // shared param, and the change is visible to other holders of it.
        param.sessionTicket = sessionTicket
        return puc.safeCenterApi.startFingerReg(param)
    }
}
