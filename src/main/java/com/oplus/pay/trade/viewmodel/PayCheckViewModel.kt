package com.oplus.pay.trade.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.Resource
import pay.model.SingleLiveEvent
import pay.router.FingerAndPassAuthResult

import kotlin.Pair

//交易中心安全类信息viewModel
class PayCheckViewModel : ViewModel() {
    val authResult = MutableLiveData<Resource<FingerAndPassAuthResult>?>(null)
    val passkeyAuthResult = MutableLiveData<Resource<FingerAndPassAuthResult>?>(null)
    /** Set once a password check switched this pay to the fingerprint; a restart then skips the password. */
    val isFingerPayScene = MutableLiveData<Boolean?>(null)
    val resetProcessToken = MutableLiveData<String?>(null)
    val checkEvent = SingleLiveEvent<Boolean?>(null)
    /**
     * Starts as null, so observers must handle null before the first Pair is posted.
     */
    val switchState = MutableLiveData<Pair<Boolean, Boolean>?>(null)
}
