/*
 * Keeps the state of the buy-place (凑单) offer for one screen: a loading flag and the current
 * combine-order info, both as LiveData, and turns an offer's display template into a number code.
 * queryCombineOrder returns the use case's LiveData as is and does not store the result here, so
 * getCurrentDisplayType only sees an offer after setCombineOrderInfo has been called with it.
 * refreshBuyPlace and confirmBuyPlace only pass tracing data on to the same use case.
 */
package com.oplus.pay.trade.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.Resource
import com.oplus.pay.marketing.model.response.BuyPlaceDisplayType
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.usecase.BuyPlaceUseCase

/**
 * 凑单优惠VM
 */
class BuyPlaceViewModel : ViewModel() {
    /**
     * One use case instance per ViewModel, used for the offer query and for both trace uploads.
     */
    private val buyPlaceUseCase = BuyPlaceUseCase()
    /**
     * Starts at false, so anyone observing loading gets false before the first setLoading call.
     */
    private val mutableLoading = MutableLiveData<Boolean>(false)

    val loading: LiveData<Boolean> = mutableLoading
    /**
     * Goes to true once a non-null offer is set and is never set back to false in this class.
     */
    private val combineOrderShown = MutableLiveData<Boolean?>(false)
    /**
     * Stays empty until setCombineOrderInfo is called, and a null value means there is no offer.
     */
    private val mutableCombineOrderInfo = MutableLiveData<CombineOrderInfo?>()
    val combineOrderInfo: LiveData<CombineOrderInfo?>
        get() = mutableCombineOrderInfo

    /**
     * 刷新凑单优惠
     */
    fun refreshBuyPlace(payReq: PayRequest, combineOrderInfo: CombineOrderInfo?, needBackFill: Boolean) {
        // Only uploads the click trace, passing needBackFill through, and changes no state here.
        buyPlaceUseCase.uploadBuyPlaceClickTrace(payReq, combineOrderInfo, needBackFill)
    }

    /**
     * 当前显示类型.
     * VOUCHER返回：1
     * DISCOUNT返回：2
     * VOUCHER_V2返回：3
     * VOUCHER_V3返回：4
     * 其余返回：0
     */
    fun toDisplayType(combineOrderInfo: CombineOrderInfo?): Int {
        // A null offer, or a template that matches none of the four types, falls through to 0.
        return when (combineOrderInfo?.displayTemplate) {
            BuyPlaceDisplayType.VOUCHER.type -> {
                1
            }
            BuyPlaceDisplayType.DISCOUNT.type -> {
                2
            }
            BuyPlaceDisplayType.VOUCHER_V2.type -> {
                3
            }
            BuyPlaceDisplayType.VOUCHER_V3.type -> {
                4
            }
            else -> {
                0
            }
        }
    }

    /**
     * 当前显示类型
     */
    fun getCurrentDisplayType(): Int {
        // Reads the last value given to setCombineOrderInfo, so it returns 0 before any offer is
        // set.
        return when (combineOrderInfo.value?.displayTemplate) {
            BuyPlaceDisplayType.VOUCHER.type -> {
                1
            }
            BuyPlaceDisplayType.DISCOUNT.type -> {
                2
            }
            // Here VOUCHER_V3 gives 3, the same as VOUCHER_V2, while toDisplayType gives 4 for it.
            BuyPlaceDisplayType.VOUCHER_V2.type, BuyPlaceDisplayType.VOUCHER_V3.type -> {
                3
            }
            else -> {
                0
            }
        }
    }

    /**
     * 获取凑单优惠
     */
    fun queryCombineOrder(request: PayRequest, screenType: String): LiveData<Resource<CombineOrderInfo?>> {
        // The returned LiveData is not copied into combineOrderInfo, so the caller has to pass the
        // result on.
        return buyPlaceUseCase.loadBuyPlace(request, screenType)
    }

    /**
     * 设置显示状态
     */
    fun setLoading(loading: Boolean) {
        // This uses LiveData.setValue, so it has to be called on the main thread.
        mutableLoading.value = loading
    }

    /**
     * 设置凑单信息
     * [combineOrderInfo] 凑单优惠信息
     */
    fun setCombineOrderInfo(combineOrderInfo: CombineOrderInfo?) {
        // A null value clears the offer but leaves combineOrderShown as it was.
        mutableCombineOrderInfo.value = combineOrderInfo
        if (combineOrderInfo != null) {
            combineOrderShown.value = true
        }
    }

    /**
     * 凑单优惠确认
     */
    fun confirmBuyPlace(payReq: PayRequest, combineOrderInfo: CombineOrderInfo?) {
        // Only uploads the confirm trace and does not touch the loading flag or the offer.
        buyPlaceUseCase.uploadBuyPlaceTrace(payReq, combineOrderInfo)
    }
}
