/*
 * Loads a recharge order's detail and uploads an order-item view tracking event. Each method first
 * hands its arguments to the Robust PatchProxy and returns the patch's result if a patch claims
 * the call. Otherwise the detail request goes to a repository, and the event is built from the
 * seven strings and uploaded through AutoTrace. No repository is kept between calls: a new
 * SubscriptionRepositoryImpl is made for each detail request.
 */
package com.oplus.pay.subscription.usecase

import androidx.lifecycle.LiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.Resource
import com.oplus.pay.subscription.model.CoCoinOrderDetailParam
import com.oplus.pay.subscription.model.response.CoCoinOrderDetailResponse
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.analytics.PayEventParams
import subscription.repository.SubscriptionRepositoryImpl

object CoCoinOrderDetailUseCase {
    /**
     * PatchProxy checks this on every call. While it is null, the method bodies run as written.
     */
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * 获取充值订单详情
     */
    fun getCoCoinOrderDetail(param: CoCoinOrderDetailParam): LiveData<Resource<CoCoinOrderDetailResponse>> {
        val robustPatchResult = PatchProxy.proxy(
            arrayOf<Any?>(param), this, changeQuickRedirect, false, 15557,
            arrayOf<Class<*>>(CoCoinOrderDetailParam::class.java), LiveData::class.java
        )
        if (robustPatchResult.isSupported) {
            return robustPatchResult.result as LiveData<Resource<CoCoinOrderDetailResponse>>
        }
        // A fresh repository per call means no repository instance is reused between detail
        // requests.
        return SubscriptionRepositoryImpl().getCoCoinOrderDetail(param)
    }

    /**
     * 订单详情埋点
     */
    fun trackOrderItemView(
        ssoid: String,
        reqpkg: String,
        token: String,
        tradeType: String,
        order: String,
        kebiRecord: String,
        partnerId: String
    ) {
        val robustPatchResult = PatchProxy.proxy(
            arrayOf<Any?>(ssoid, reqpkg, token, tradeType, order, kebiRecord, partnerId), this, changeQuickRedirect,
            false, 15558,
            arrayOf<Class<*>>(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java
            ),
            Void.TYPE
        )
        if (robustPatchResult.isSupported) {
            return
        }
        // The seven arguments go to the event builder in the order they were received. Because all
        // of them are String, swapping two would still compile.
        AutoTrace.get().upload(
            PayEventParams.kebiOrderItemView(
                ssoid,
                reqpkg,
                token,
                tradeType,
                order,
                kebiRecord,
                partnerId
            )
        )
    }
}
