/*
 * Holds one nullable loading flag as LiveData; it starts null until set.
 */
package com.oplus.pay.subscription.ui.out.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Class: OutLoadingViewModel
 */
class OutLoadingViewModel : ViewModel() {
    val loading = MutableLiveData<Boolean?>(null)
}
