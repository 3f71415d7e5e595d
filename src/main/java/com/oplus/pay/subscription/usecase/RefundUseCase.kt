/*
 * Groups the refund and recharge-order requests with their tracking events. Four methods build no
 * request themselves: each passes its parameter object to one shared repository and returns that
 * repository's LiveData of Resource for the caller to observe. The other four turn string
 * arguments into event parameters and upload them through AutoTrace. Every method first offers its
 * arguments to the Robust PatchProxy and returns early with the patch's result when a patch claims
 * the call.
 */
package com.oplus.pay.subscription.usecase

import androidx.lifecycle.LiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.Resource
import com.oplus.pay.subscription.model.ApplyRefundParam
import com.oplus.pay.subscription.model.CoCoinRechargeOrderDetailParam
import com.oplus.pay.subscription.model.CoCoinRechargeOrderParam
import com.oplus.pay.subscription.model.RefundProcessParam
import com.oplus.pay.subscription.model.response.ApplyRefundResponse
import com.oplus.pay.subscription.model.response.CoCoinRechargeOrderDetailResponse
import com.oplus.pay.subscription.model.response.CoCoinRechargeOrderResponse
import com.oplus.pay.subscription.model.response.RefundProcessResponse
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.analytics.PayEventParams
import subscription.repository.SubscriptionRepository
import subscription.repository.SubscriptionRepositoryImpl

object RefundUseCase {
    /**
     * PatchProxy checks this at the start of each method. While it is null, all eight method
     * bodies run unpatched.
     */
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null
    /**
     * Created once when the object is first used and shared by all four request methods.
     */
    private val repository: SubscriptionRepository = SubscriptionRepositoryImpl()

    /**
     * 申请退款
     */
    fun applyRefund(param: ApplyRefundParam): LiveData<Resource<ApplyRefundResponse>> {
        // The Class array and the return type describe this method's signature to PatchProxy. They
        // must be kept in step with the parameters if the signature changes.
        val robustPatchResult = PatchProxy.proxy(
            arrayOf<Any?>(param), this, changeQuickRedirect, false, 15406,
            arrayOf<Class<*>>(ApplyRefundParam::class.java), LiveData::class.java
        )
        if (robustPatchResult.isSupported) {
            return robustPatchResult.result as LiveData<Resource<ApplyRefundResponse>>
        }
        // The param goes to the repository unchanged; nothing here checks it.
        return repository.applyRefund(param)
    }

    /**
     * 获取订单明细
     */
    fun getCoCoinRechargeOrderDetail(param: CoCoinRechargeOrderDetailParam): LiveData<Resource<CoCoinRechargeOrderDetailResponse>> {
        val robustPatchResult = PatchProxy.proxy(
            arrayOf<Any?>(param), this, changeQuickRedirect, false, 15405,
            arrayOf<Class<*>>(CoCoinRechargeOrderDetailParam::class.java), LiveData::class.java
        )
        if (robustPatchResult.isSupported) {
            return robustPatchResult.result as LiveData<Resource<CoCoinRechargeOrderDetailResponse>>
        }
        // As with applyRefund, the caller gets the repository's LiveData directly and must observe
        // it to see loading, success or error.
        return repository.getCoCoinRechargeOrderDetail(param)
    }

    /**
     * 创建充值订单
     */
    fun createCoCoinRechargeOrder(param: CoCoinRechargeOrderParam): LiveData<Resource<CoCoinRechargeOrderResponse>> {
        val robustPatchResult = PatchProxy.proxy(
            arrayOf<Any?>(param), this, changeQuickRedirect, false, 15404,
            arrayOf<Class<*>>(CoCoinRechargeOrderParam::class.java), LiveData::class.java
        )
        if (robustPatchResult.isSupported) {
            return robustPatchResult.result as LiveData<Resource<CoCoinRechargeOrderResponse>>
        }
        // Each call returns whatever LiveData the shared repository hands back for this param.
        return repository.createCoCoinRechargeOrder(param)
    }

    /**
     * 处理退款
     */
    fun processRefund(param: RefundProcessParam): LiveData<Resource<RefundProcessResponse>> {
        val robustPatchResult = PatchProxy.proxy(
            arrayOf<Any?>(param), this, changeQuickRedirect, false, 15407,
            arrayOf<Class<*>>(RefundProcessParam::class.java), LiveData::class.java
        )
        if (robustPatchResult.isSupported) {
            return robustPatchResult.result as LiveData<Resource<RefundProcessResponse>>
        }
        // The param goes to the repository unchanged.
        return repository.processRefund(param)
    }

    /**
     * 退款按钮点击埋点
     */
    fun trackBillRefundClick(reqpkg: String, token: String, rechargeOrder: String, btnType: String, refundText: String) {
        // The Class array lists one String per argument and must stay aligned with the arguments
        // array when parameters are added or removed.
        val robustPatchResult = PatchProxy.proxy(
            arrayOf<Any?>(reqpkg, token, rechargeOrder, btnType, refundText), this, changeQuickRedirect, false, 15409,
            arrayOf<Class<*>>(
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
        // The arguments keep their received order into kebiBillRefundClick. All five are String,
        // so a swapped pair would compile without warning.
        AutoTrace.get().upload(
            PayEventParams.kebiBillRefundClick(
                reqpkg,
                token,
                rechargeOrder,
                btnType,
                refundText
            )
        )
    }

    /**
     * 退款列表点击埋点
     */
    fun trackRechargeListClick(reqpkg: String, token: String, billStatus: String) {
        val robustPatchResult = PatchProxy.proxy(
            arrayOf<Any?>(reqpkg, token, billStatus), this, changeQuickRedirect, false, 15408,
            arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java),
            Void.TYPE
        )
        if (robustPatchResult.isSupported) {
            return
        }
        // billStatus is sent as given; no mapping or check happens here.
        AutoTrace.get().upload(
            PayEventParams.kebiRechargeListClick(
                reqpkg,
                token,
                billStatus
            )
        )
    }

    /**
     * 退款理由点击埋点
     */
    fun trackRefundReasonClick(reqpkg: String, token: String, rechargeOrder: String, reason: String) {
        val robustPatchResult = PatchProxy.proxy(
            arrayOf<Any?>(reqpkg, token, rechargeOrder, reason), this, changeQuickRedirect, false, 15410,
            arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java, String::class.java),
            Void.TYPE
        )
        if (robustPatchResult.isSupported) {
            return
        }
        // This reason-click event is built by PayEventParams.kebiRefundConfirmClick, with reqpkg,
        // token, rechargeOrder and reason in that order.
        AutoTrace.get().upload(
            PayEventParams.kebiRefundConfirmClick(
                reqpkg,
                token,
                rechargeOrder,
                reason
            )
        )
    }

    /**
     * 退款进度曝光埋点
     */
    fun trackRefundSchedule(
        reqpkg: String,
        token: String,
        rechargeOrder: String,
        refundOrder: String,
        billStatus: String
    ) {
        val robustPatchResult = PatchProxy.proxy(
            arrayOf<Any?>(reqpkg, token, rechargeOrder, refundOrder, billStatus), this, changeQuickRedirect, false, 15411,
            arrayOf<Class<*>>(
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
        // The refund order is passed after the recharge order and before billStatus. All five are
        // String, so the compiler does not check their order.
        AutoTrace.get().upload(
            PayEventParams.kebiRefundScheduleView(
                reqpkg,
                token,
                rechargeOrder,
                refundOrder,
                billStatus
            )
        )
    }
}
