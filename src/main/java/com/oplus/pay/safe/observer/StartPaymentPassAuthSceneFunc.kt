/*
 * Wraps the view model's current start-setting resource in a new MutableLiveData snapshot.
 */
package com.oplus.pay.safe.observer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.PassStartSettingResponse

/**
 * 以当前授权数据新建一个LiveData，无数据时返回null
 */
class StartPaymentPassAuthSceneFunc(
    private val observer: PaymentPassObserver
) : () -> LiveData<Resource<PassStartSettingResponse>>? {
    override fun invoke(): LiveData<Resource<PassStartSettingResponse>>? {
        // Returns null when the view model, its LiveData or its value is missing. Later changes to
        // startSettingData do not reach the returned LiveData.
        return observer.viewModel()?.startSettingData?.value?.let {
            MutableLiveData<Resource<PassStartSettingResponse>>(it)
        }
    }
}
