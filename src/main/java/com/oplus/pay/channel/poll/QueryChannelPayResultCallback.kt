/*
 * Maps one channel-status query result onto the shared payResult LiveData. A success whose
 * channelStatus is true publishes the response as a string. A success with false or null status or
 * data publishes an error with an empty code. An error is forwarded with its code and message as
 * strings, and other statuses leave payResult untouched.
 */
package com.oplus.pay.channel.poll

import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.outcomes.model.OutcomesChannelStatusResponse

class QueryChannelPayResultCallback(private val payResult: MediatorLiveData<Resource<String>>) : (Resource<OutcomesChannelStatusResponse>) -> Unit {
    override fun invoke(resource: Resource<OutcomesChannelStatusResponse>) {
        when (resource.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag("QueryChannelResultObserver", "channelStatus:${resource.data?.channelStatus}")
                if (resource.data?.channelStatus == true) {
                    payResult.value = Resource.success("${resource.data}")
                } else {
                    payResult.value = Resource.errorWithCode("", "channel status not ok")
                }
            }
            Status.ERROR -> {
                PayLogUtil.logErrorWithTag("QueryChannelResultObserver", "channelStatus#ERROR:${resource.message} ${resource.code}")
                // A null code or message turns into the text "null" through the string templates,
                // not into a null field.
                payResult.value = Resource.errorWithCode("${resource.code}", "${resource.message}")
            }
            else -> {}
        }
    }
}
