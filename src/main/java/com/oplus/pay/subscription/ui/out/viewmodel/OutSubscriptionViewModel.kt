/*
 * Keeps screen state in MutableLiveData fields inside a ViewModel, so the values outlive
 * configuration changes of the owning screen. Each field gets a starting value here. Only
 * subscriptionExtra is public; every other field is private to this class.
 */
package com.oplus.pay.subscription.ui.out.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.subscription.model.SubscriptionExtra

/**
 * Class: OutSubscriptionViewModel
 */
class OutSubscriptionViewModel : ViewModel() {
    private val screenLarge = MutableLiveData(false)
    /**
     * Starts null, so any observer must handle a missing extra until a value is set.
     */
    val subscriptionExtra = MutableLiveData<SubscriptionExtra?>(null)
    private val isResumed = MutableLiveData<Boolean?>(null)
    private val isUseMonet = MutableLiveData<Boolean?>(null)
    private val closeAction = MutableLiveData<String?>(null)
    private val intentAction = MutableLiveData<String>("")
    private val errorCode = MutableLiveData<Int?>(null)

    private val openId = MutableLiveData<String?>(null)

    private val antAccount = MutableLiveData<String?>(null)
    private val timeZoneId = MutableLiveData<String?>(null)
    private val clientLanguage = MutableLiveData<String?>(null)
    private val clientISOCountryCode = MutableLiveData<String?>(null)
    private val isShowAirShare = MutableLiveData(false)
    private val shareAbility = MutableLiveData(false)
    private val pageActions = MutableLiveData<String?>(null)
    private val skuCodeTemp = MutableLiveData<String?>(null)
}
