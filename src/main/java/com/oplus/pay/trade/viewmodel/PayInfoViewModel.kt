/*
 * Holds the payment screen's state in LiveData and hands every request, text-formatting call and
 * screen launch to one PayInfoUseCase instance. Setters write the voucher, deduction status and
 * assets into private holders, and observers see them through read-only LiveData views. loadAssets
 * copies results from a use-case LiveData into assetsResource until that source reports SUCCESS or
 * ERROR. Bundle building, tip text, voucher requests and startPay read the current assets value
 * and the coupon row of payInfos at call time, so they only see what was posted before the call.
 */
package com.oplus.pay.trade.viewmodel

import android.app.Activity
import android.content.res.Resources
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.model.response.VirtualAssetDeductionStatus
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.usecase.PayInfoUseCase
import com.oplus.pay.trade.utils.PayInfo
import com.oplus.pay.trade.utils.PayInfoType

class PayInfoViewModel : ViewModel() {

    /**
     * Every delegating method below goes through this single instance, which is created with the
     * ViewModel.
     */
    private val useCase = PayInfoUseCase()

    val discountRate = MutableLiveData<Float>()

    val cashbackRate = MutableLiveData<Float>()
    private val payInfos = MutableLiveData<List<PayInfo>>()
    /**
     * Starts as true. buildPayBundle and startPay read it with !!, so a null value here would
     * throw in those calls.
     */
    val payEnabled = MutableLiveData(true)

    /**
     * Never reassigned in this class, and the holder itself, not its value, is handed to
     * buildVoucherTip.
     */
    private val assetEnabled = MutableLiveData(true)

    /**
     * A MediatorLiveData so that loadAssets can attach use-case sources, while setAssets can still
     * write to it directly.
     */
    private val assetsResource = MediatorLiveData<Resource<V2Assets>>()

    val assetsLiveData: LiveData<Resource<V2Assets>> = assetsResource

    /**
     * A snapshot of the latest value, which stays null until setAssets runs or a load finishes.
     */
    val assetsValue: Resource<V2Assets>?
        get() = assetsResource.value

    private val voucherSource = MutableLiveData<Voucher?>()

    val voucherLiveData: LiveData<Voucher?> = voucherSource

    /**
     * Starts with a status built from two true arguments, so observers get a value before
     * setDeductionStatus is ever called.
     */
    private val deductionStatusSource =
        MutableLiveData(VirtualAssetDeductionStatus(true, true))

    val deductionStatusLiveData: LiveData<VirtualAssetDeductionStatus> = deductionStatusSource

    /**
     * A plain field rather than LiveData, so nothing is notified when it changes and callers must
     * poll getPayInfoReady.
     */
    private var payInfoReady: Boolean = false

    fun setVoucher(v: Voucher?) {
        voucherSource.value = v
    }

    fun setDeductionStatus(status: VirtualAssetDeductionStatus) {
        deductionStatusSource.value = status
    }

    fun setAssets(assets: V2Assets) {
        // Wrapped as a success Resource, so observers handle a value set here the same way as a
        // finished load.
        this.assetsResource.value = Resource.success(assets)
    }

    fun refreshPayInfo(isAccumulate: Boolean, payReq: PayRequest, totalPrice: Int, payPrice: Int) {
        useCase.uploadSwitchState(isAccumulate, payReq, totalPrice, payPrice)
    }

    fun applyAssets(payReq: PayRequest, assets: V2Assets?) {
        useCase.uploadCreditInfo(payReq, assets)
    }

    fun requestPayInfo(
        payReq: PayRequest,
        screenType: String,
        payType: String,
        discount: String,
        promotionId: String
    ) {
        useCase.uploadVoucherClick(
            payReq,
            screenType, payType, discount, promotionId
        )
    }

    fun refreshDiscount(payReq: PayRequest) {
        useCase.uploadPayRequestInfo(payReq)
    }

    fun queryDeduction(
        payReq: PayRequest,
        screenType: String
    ) {
        useCase.uploadPayShow(payReq, screenType)
    }

    fun queryVoucherAmount(
        payReq: PayRequest,
        screenType: String
    ) {
        useCase.uploadPayResult(payReq, screenType)
    }

    fun getCombineOrderText(combineOrderInfo: CombineOrderInfo?): String {
        return useCase.formatCombineDiscount(combineOrderInfo)
    }

    fun getPayTypeText(virtual: Int): String {
        return useCase.formatDeductionAmount(virtual)
    }

    fun getPayInfoReady(): Boolean {
        return payInfoReady
    }

    fun setPayInfoReady(value: Boolean) {
        payInfoReady = value
    }

    fun getVoucherFor(assets: V2Assets?): Voucher? {
        return useCase.getUsableVoucher(assets)
    }

    fun getDiscountText(discountPrice: Int): String {
        return useCase.formatDeductionText(discountPrice)
    }

    fun formatKebiAmount(kebiAmount: String): String {
        return useCase.formatKebiAmount(kebiAmount)
    }

    fun getPromotionText(price: Int): String {
        return useCase.formatMinusAmount(price)
    }

    fun buildPayBundle(
        payReq: PayRequest,
        combineOrderInfo: CombineOrderInfo?,
        isDetectionIn: Boolean,
        kaiLingVoucher: Voucher?,
        couponVoucher: Voucher?,
        extra: String?
    ): Bundle {
        // Assets are read at call time; if nothing has loaded yet, null is passed as the assets.
        return useCase.buildVouBundle(
            payReq,
            assetsLiveData.value?.data, combineOrderInfo,
            isDetectionIn,
            kaiLingVoucher,
            couponVoucher,
            payEnabled.value!!,
            extra
        )
    }

    /**
     * Returns the mutable holder itself, which showPayInfo fills through the use case.
     */
    fun getPayInfos(): MutableLiveData<List<PayInfo>> {
        return payInfos
    }

    fun getPayDescription(
        price: Int,
        isDetectionIn: Boolean,
        usedVoucher: Voucher?,
        payReq: PayRequest,
        combineOrderInfo: CombineOrderInfo?
    ): String {
        // Passes the assetEnabled holder itself rather than its current value.
        return useCase.buildVoucherTip(
            price, isDetectionIn,
            usedVoucher,
            payReq,
            combineOrderInfo,
            assetsLiveData.value?.data, assetEnabled
        )
    }

    fun showPayInfo(
        resources: Resources, payReq: PayRequest
    ) {
        useCase.postPayInfoList(resources, payReq, payInfos)
    }

    fun requestCombineVoucher(
        payReq: PayRequest,
        screenType: String,
        combineOrderInfo: CombineOrderInfo?,
        reciveVoucher: MutableLiveData<Voucher?>
    ) {
        // The last argument is the desc of the first PayInfo whose type equals CONPOU's type. If
        // payInfos has no list yet or has no such row, the argument is "".
        useCase.uploadVoucherList(
            payReq,
            screenType,
            assetsLiveData.value?.data,
            combineOrderInfo,
            reciveVoucher,

            payInfos.value?.firstOrNull { it.payInfoType.type == PayInfoType.CONPOU.type }?.desc ?: ""
        )
    }

    fun updateCombineVoucher(
        payReq: PayRequest,
        screenType: String,
        combineOrderInfo: CombineOrderInfo?,
        reciveVoucher: MutableLiveData<Voucher?>
    ) {
        // Uses the same assets and coupon-description lookup as requestCombineVoucher, but calls
        // uploadVoucherUsage instead.
        useCase.uploadVoucherUsage(
            payReq,
            screenType,
            assetsLiveData.value?.data,
            combineOrderInfo,
            reciveVoucher,

            payInfos.value?.firstOrNull { it.payInfoType.type == PayInfoType.CONPOU.type }?.desc ?: ""
        )
    }

    fun loadAssets(
        payRequest: PayRequest,
        isFirst: Boolean,
        screenType: String
    ) {
        // Each call attaches a new source. If the previous load has not finished, that earlier
        // source stays attached and still writes its own final result.
        val data =useCase.loadAssets(payRequest, isFirst, screenType)
        // Stop observing the source once loading has finished.
        assetsResource.addSource(data) {
            // Any other status, or a null value, is ignored, so observers keep the last finished
            // value while the new load is running.
            when (it?.status) {
                Status.SUCCESS, Status.ERROR -> {
                    assetsResource.setValue(it)
                    // Detaching after the final value means later emissions from this source
                    // cannot overwrite a value set afterwards through setAssets.
                    assetsResource.removeSource(data)
                }
                else -> {
                }
            }
        }
    }

    fun startPay(
        activity: Activity,
        payReq: PayRequest,
        combineOrderInfo: CombineOrderInfo?,
        isDetectionIn: Boolean,
        kaiLingVoucher: Voucher?,
        couponVoucher: Voucher?,
        popMarketingActivityOrderNo: String?,
        payId: String
    ) {
        // Launches with the assets read at call time and payEnabled forced non-null, the same
        // inputs that buildPayBundle uses.
        useCase.startVouListActivity(
            activity, payReq, assetsLiveData.value?.data, combineOrderInfo, isDetectionIn,
            kaiLingVoucher,
            couponVoucher,
            payEnabled.value!!,
            popMarketingActivityOrderNo,
            payId
        )
    }
}
