/*
 * Turns the outcome of a complete-and-verify step into a value posted on the shared real-name
 * LiveData.
 */
package com.oplus.pay.subscription.usecase

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.Resource
import pay.realname.RealNameTicketResponse

internal class CompleteAndVerifyCallback(private val realNameResult: MutableLiveData<Resource<RealNameTicketResponse>>) : (String?, String?, String?) -> Unit {

    override fun invoke(code: String?, msg: String?, ticket: String?) {
        // A non-empty ticket alone decides success; code and msg are used only on failure, with
        // nulls turned into empty strings.
        if (!TextUtils.isEmpty(ticket)) {
            realNameResult.value = Resource.success(RealNameTicketResponse(ticket = ticket))
        } else {
            realNameResult.value = Resource.errorWithCode(code.orEmpty(), msg.orEmpty())
        }
    }
}
