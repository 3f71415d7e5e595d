/*
 * Turns the code, message and ticket of a completion-and-verify step into a Resource on
 * realNameResult. A non-empty ticket posts success and ignores code and message; an empty ticket
 * posts an error. It sets the value directly, so it must run on the main thread.
 */
package com.oplus.pay.subscription.ui.out.usecase

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.Resource
import pay.realname.RealNameTicketResponse

class CompleteAndVerifyCallback(
    private val realNameResult: MutableLiveData<Resource<RealNameTicketResponse>>
) : Function3<String, String, String, Unit> {
    override fun invoke(code: String, msg: String, ticket: String) {
        if (!TextUtils.isEmpty(ticket)) {
            realNameResult.value =
                Resource.success(RealNameTicketResponse(ticket = ticket))
            return
        }
        realNameResult.value =
            Resource.errorWithCode(code, msg)
    }
}
