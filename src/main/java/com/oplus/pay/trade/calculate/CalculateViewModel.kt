/*
 * Holds the cashier's amount-calculation state as LiveData fields for the UI to observe. Results
 * arrive in three ways: calculate starts a server calculation through a new CalculateUseCase and
 * waits for a terminal status, calculateWithPreloaded converts results that were already fetched,
 * and a caller can also pass a response straight to publishResults. publishResults copies the
 * response's LiveData values into these fields, rebuilds the promotion amount map and then fires
 * onCalculated. updateCalculation changes only the response object, so these fields stay stale
 * until that response is published again.
 */
package com.oplus.pay.trade.calculate

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.order.model.response.CalculateResponseV2
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.model.response.VirtualAssetDeductionStatus
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.usecase.CalculateUseCase
import java.util.LinkedHashMap

/**
 * @ClassName : CalculateViewModel
 * @Description : calculate抽象
 */
class CalculateViewModel : ViewModel() {
    private val liveData = MutableLiveData(false)
    val loading: MutableLiveData<Boolean>
        get() = liveData
    val couponCount: MutableLiveData<Int> = MutableLiveData(0)
    val formattedAmount: MutableLiveData<String> = MutableLiveData("0")
    val voucherCount: MutableLiveData<Int> = MutableLiveData(0)
    val payAmount: MutableLiveData<Int> = MutableLiveData(0)
    val deductAmount: MutableLiveData<Int> = MutableLiveData(0)
    val creditAmount: MutableLiveData<Int> = MutableLiveData(0)
    val actualCount: MutableLiveData<Int> = MutableLiveData(0)
    val switchStatus: MutableLiveData<Boolean?> = MutableLiveData(null)
    val calculateResult: MutableLiveData<CalculateResponseV2?> = MutableLiveData(null)
    val promotionAmounts: MutableLiveData<Map<String, String>> = MutableLiveData(LinkedHashMap())
    private val extra = MutableLiveData<Any>()

    val virtualAssetStatus: MutableLiveData<VirtualAssetDeductionStatus> =
        MutableLiveData(VirtualAssetDeductionStatus(true, true))

    /**
     * Invoked at the end of every publishResults call with a non-null response, after all fields
     * have been assigned.
     */
    var onCalculated: (() -> Unit)? = null

    var calculationDone = false

    fun calculate(
        creditSwitchBoxStatus: Boolean,
        kebiInfo: V2Assets?,
        tradeInfo: CombineOrderInfo?,
        payRequest: PayRequest,
        selectedVoucher: Voucher?,
        selectedChannel: V2Channel?,
        isNoPwdChannel: Boolean,
        NoPwdRandomAmount: Float?,
        NoPwdFixedAmount: Float?,
    ) {
        val calculateUseCase = CalculateUseCase()
        // This local val shadows the class field of the same name, so inside the observer below,
        // liveData refers to the use case's stream and not to the loading state.
        val liveData = calculateUseCase
            .serverCalculation(
                creditSwitchBoxStatus,
                kebiInfo,
                tradeInfo,
                payRequest,
                selectedVoucher,
                selectedChannel,
                isNoPwdChannel,
                NoPwdRandomAmount,
                NoPwdFixedAmount
            )
        // observeForever is not tied to a lifecycle; the observer detaches itself only on SUCCESS
        // or ERROR, so intermediate statuses keep it attached and each call to calculate adds its
        // own observer.
        liveData.observeForever(object : Observer<Resource<CalculateUseCase.CalculateResponseLiveData?>> {
            override fun onChanged(t: Resource<CalculateUseCase.CalculateResponseLiveData?>) {
                handleResource(t)
            }

            private fun handleResource(t: Resource<CalculateUseCase.CalculateResponseLiveData?>?) {
                // A null resource or a non-terminal status falls to the empty branch and leaves
                // the observer in place.
                when (t?.status) {
                    Status.SUCCESS -> {
                        publishResults(t.data)
                        // Results are published before the observer is removed; on ERROR nothing
                        // is published, so the fields keep their previous values.
                        liveData.removeObserver(this)
                    }
                    Status.ERROR -> {
                        liveData.removeObserver(this)
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Converts the results synchronously with a fresh use case, publishes them, and returns the
     * converted response to the caller through also.
     */
    fun calculateWithPreloaded(preloadedResults: CalculateUseCase.CalculateResults) =
        CalculateUseCase().convertResultsToResponse(preloadedResults).also {
            publishResults(it)
        }


    fun updateCalculation(
        calculateResponse: CalculateUseCase.CalculateResponseLiveData,
        kebiAmount: Int?,
        voucherUseAmount: Int?,
        creditKouAmount: Int?,
        actualCreditAmount: Int?,
        combineDiscountAmount: Int?,
        actualAmount: String?,
    ) {
        // Only the given response is modified here; nothing is published, so observers of this
        // view model see no change until publishResults runs with that response.
        CalculateUseCase().updateResponse(
            calculateResponse,
            voucherUseAmount,
            kebiAmount,
            creditKouAmount,
            actualCreditAmount,
            combineDiscountAmount,
            actualAmount
        )
    }

    fun publishResults(response: CalculateUseCase.CalculateResponseLiveData?) {
        // A null response is a no-op: no field changes and onCalculated is not called.
        response?.let {
            with(response) {
                response.calculateResponseV2.value?.let {
                    val promotionMap = LinkedHashMap<String, String>()
                    // An empty map is published first, so promotions from an earlier calculation
                    // do not carry over into this one.
                    promotionAmounts.value = promotionMap
                    // Entries without a paymentCode or actualAmount are skipped. The map is
                    // reassigned for each entry, so observers may be notified once per promotion.
                    // A null or empty list leaves an empty map in place.
                    it.promotionAmt?.forEach {
                        var calculateMap = it.paymentCode to it.actualAmount
                        promotionAmounts.value =
                            promotionMap.apply {
                                if (it.paymentCode != null && it.actualAmount != null)
                                    put(calculateMap.first!!, it.actualAmount!!)
                            }
                    }

                }
                (promotionAmounts.value as? MutableMap
                    ?: LinkedHashMap<String, String>()).apply {
                    response.calculateResponseV2.value?.let {
                        it.tradeAmt?.let {
                            it.actualAmount?.let {
                                // Worked example: promotionAmt [(A, "1.00"), (B, null)] with
                                // tradeAmt.actualAmount "5.00" gives {A=1.00,
                                // NO_PROMOTION_PAYMENTCODE=5.00}. If calculateResponseV2 is null,
                                // the earlier map is kept and this key is written into it.
                                put("NO_PROMOTION_PAYMENTCODE", it)
                                promotionAmounts.value = this
                            }
                        }
                    }
                }

                // Inside with(response), the names on the right are the response's LiveData
                // members, and their values are read once at this moment.
                couponCount.value = kebiAmount.value
                voucherCount.value = voucherUseAmount.value
                // Commas become periods, for example "12,50" becomes "12.50"; a null amount stays
                // null.
                formattedAmount.value = actualAmount.value?.replace(",", ".")
                payAmount.value = actualCreditAmount.value
                deductAmount.value = creditKouAmount.value
                creditAmount.value = combineDiscountAmount.value
                switchStatus.value = isRemoteCalFinished.value
                calculateResult.value = calculateResponseV2.value
                actualCount.value = currentChannelPromotionDiscountAmount.value
                loading.value = isEnough.value
                onCalculated?.invoke()
            }

        }
    }
}
