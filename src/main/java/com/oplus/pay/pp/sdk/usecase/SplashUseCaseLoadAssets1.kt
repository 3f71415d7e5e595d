/*
 * Relays the V2Assets result into a mediator and detaches the source once a SUCCESS or ERROR
 * arrives, so only one final result is delivered; other statuses are ignored.
 */
package com.oplus.pay.pp.sdk.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.trade.model.PayRequest

/**
 * @ Description: V2Assets响应监听
 */
class SplashUseCaseLoadAssets1(
    private val payRequest: PayRequest,
    private val assets: MediatorLiveData<Resource<V2Assets>>,
    private val ret: LiveData<Resource<V2Assets>>
) : (Resource<V2Assets>)->Unit {
    override fun invoke(resource: Resource<V2Assets>) {
        when (resource.status) {
            Status.SUCCESS -> {
                // For RMB-direct payments the voucher list is emptied and the coin balance zeroed
                // before the result is published, so vouchers and coins are not shown in that
                // mode.
                if (payRequest.isRMBDirect()) {
                    resource.data?.voucherInfoList = mutableListOf()
                    resource.data?.cocoinInfo?.balance = 0L
                }
                assets.setValue(resource)
                // Removing the source after setting the value means later emissions from it are no
                // longer forwarded.
                assets.removeSource(ret)
            }
            Status.ERROR -> {
                assets.setValue(resource)
                assets.removeSource(ret)
            }
            else -> Unit
        }
    }
}
