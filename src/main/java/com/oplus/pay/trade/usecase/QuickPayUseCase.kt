package com.oplus.pay.trade.usecase

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.OrderType
import com.oplus.pay.order.model.request.OrderInfo
import java.lang.ref.SoftReference

/**
 * A quick (free-password) pay of a ready order: the order goes out as the cashier's does, the
 * caller's loading switch runs while it is out, and a silent pay that succeeds may close the page.
 */
class QuickPayUseCase(private val activityRef: SoftReference<Activity>) {

    fun startQuickPay(
        activity: Activity,
        orderInfo: OrderInfo,
        orderType: OrderType?,
        finishWhenSilentPaySuccess: Boolean,
        loadingTypeFunc: SoftReference<(result: Boolean) -> Unit>,
        needLoading: Boolean
    ): LiveData<Resource<String>> {
        if (needLoading) loadingTypeFunc.get()?.invoke(true)
        val result = MediatorLiveData<Resource<String>>()
        val source = PayActionUseCase.createOrderData(activity, orderInfo, orderType)
        result.addSource(source) {
            result.value = it
            if (it.status == Status.SUCCESS || it.status == Status.ERROR) {
                result.removeSource(source)
                if (needLoading) loadingTypeFunc.get()?.invoke(false)
                if (it.status == Status.SUCCESS && finishWhenSilentPaySuccess) activityRef.get()?.finish()
            }
        }
        return result
    }
}
