/*
 * Holds shared state for a quick-pay subscription screen. The id, the extra and the
 * SingleLiveEvent flag all start null and are set only by callers.
 */
package com.oplus.pay.subscription.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import account.SingleLiveEvent

open class QuickPaySubscriptionViewModel : ViewModel() {

    val subscriptionId = MutableLiveData<String?>(null)
    val extra = MutableLiveData<QuickPaySubscriptionExtra?>(null)
    val flag = SingleLiveEvent<Boolean?>(null)

}
