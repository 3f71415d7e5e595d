/*
 * Keeps the voucher state for the checkout page: the enabled flag, the selected and recommended
 * vouchers, the voucher count, and the PayRequest stored by setPayRequest. To receive a voucher,
 * postReceivedVoucherQuery sets a parameter, and receivedVoucherResult switch-maps each new
 * parameter to the LiveData from AssetsHelper.receiveVoucher. Only the newest request's result is
 * forwarded, and it only runs while receivedVoucherResult has an active observer.
 */
package com.oplus.pay.trade.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel

import com.oplus.pay.basic.Resource
import com.oplus.pay.marketing.model.response.VoucherAttachInfo
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.subscription.model.request.RecivedVoucherParam
import com.oplus.pay.subscription.model.response.RecivedVoucher
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.utils.toLiveData

/**
 * VoucherViewModel
 */
class VoucherViewModel : ViewModel() {
    /**
     * 获取是否支持抵扣信息
     */
    val voucherEnabled = MutableLiveData<Boolean>()

    /**
     * Kept private, but selectedVoucherLive exposes this same instance for reading and writing.
     */
    private val selectedVoucher = MutableLiveData<Voucher>()

    /**
     * 获取用户选中优惠券信息
     */
    val selectedVoucherLive: MutableLiveData<Voucher> = selectedVoucher

    /**
     * 获取系统推荐优惠券信息
     */
    val recommendedVoucher = MutableLiveData<Voucher>()

    /**
     * Plain field, not LiveData, so changes are not observed, and it stays null until
     * setPayRequest runs.
     */
    private var payRequest: PayRequest? = null

    /**
     * 获取请求收银台数据
     */
    fun getPayRequest(): PayRequest? {
        return payRequest
    }

    /**
     * 获取券详情数量
     */
    val voucherCount = MutableLiveData<Int>(0)

    /**
     * A MediatorLiveData with no sources added in this class.
     */
    private val attachInfo = MediatorLiveData<VoucherAttachInfo>()

    /**
     * 领取券参数
     */
    private val receivedVoucherQuery: MutableLiveData<RecivedVoucherParam> = MutableLiveData<RecivedVoucherParam>()

    /**
     * 获取领取券的结果
     */
    val receivedVoucherResult: LiveData<Resource<RecivedVoucher>> =
        receivedVoucherQuery.switchMap { param: RecivedVoucherParam -> AssetsHelper.receiveVoucher(param) }

    init {
        attachInfo.let {
            it.toLiveData()
        }
    }
    /**
     * 设置流程数据
     *
     * @param requestParams 收银台
     */
    fun setPayRequest(requestParams: PayRequest?) {
        payRequest = requestParams
    }

    /**
     * 领取券
     */
    fun postReceivedVoucherQuery(param: RecivedVoucherParam) {
        // setValue must run on the main thread, and each call starts a new receive request through
        // the switchMap above.
        receivedVoucherQuery.setValue(param)
    }
}
