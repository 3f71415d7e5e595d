/*
 * Holds shared state for a quick-pay setting screen. The id and extra start null, loading starts
 * false, and only callers change them.
 */
package com.oplus.pay.subscription.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra

class QuickPaySettingViewModel : ViewModel() {

    val subscriptionId = MutableLiveData<String?>(null)
    val extra = MutableLiveData<QuickPaySettingSubscriptionExtra?>(null)
    val loading = MutableLiveData(false)

}
