/*
 * Stores each fingerprint result, including failures, in the activity's view model by assigning
 * its finger result value, so anything reading that holder gets the latest resource.
 */
package com.oplus.pay.subscription.ui.out.setting

import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.FingerResultResponse

class FingerResultForwarder(private val activity: PreBackQuickPaySettingInfoActivity) : (Resource<FingerResultResponse>) -> Unit {
    override fun invoke(resource: Resource<FingerResultResponse>) {
        PreBackQuickPaySettingInfoActivity.getSettingQuickPayViewModel(activity).getFingerResult().value = resource
    }
}
