package com.oplus.pay.order

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.FreePwdSignParam
import com.oplus.pay.order.model.response.FreePwdSignInfo

private class SignFreePwdCaptcha(
    private val freePasswordSign: FreePwdSignParam,
    private val provider: PayCenterProvider
) : (String) -> LiveData<Resource<FreePwdSignInfo>> {
    /**
     * Sets the captcha ticket and requests the free password signing.
     *
     * @param captcha Captcha ticket
     * @return LiveData<Resource<FreePwdSignInfo>>
     */
    override fun invoke(captcha: String): LiveData<Resource<FreePwdSignInfo>> {

        // With a null validationInfo the captcha is not stored, yet the signing request still goes
        // out.
        freePasswordSign.validationInfo?.captchaTicket = captcha

        return provider.repository.signFreePassword(freePasswordSign)
    }
}
