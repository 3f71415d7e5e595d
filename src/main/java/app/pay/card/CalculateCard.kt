package app.pay.card

import com.oplus.pay.order.model.response.CalculateResponseV2
import com.oplus.pay.subscription.model.response.VirtualAssetDeductionStatus
import com.oplus.pay.trade.usecase.CalculateUseCase

/**
 * Amounts here are Int, unlike the Float amounts in PayInfoCard.
 */
interface CalculateCard {
    val useVoucher: Boolean?
    val useBalance: Boolean?
    val payableAmount: Int
    val discountAmount: Int
    val selectedCount: Int
    val voucherCount: Int
    val creditAmount: Int
    val pointsAmount: Int
    val calculateMessage: String
    val calculateResponse: CalculateResponseV2?
    val assetDeductionStatus: VirtualAssetDeductionStatus?
    val calculateParams: Map<String, String>?

    fun setCalculateListener(listener: CalculateUseCase.CalculateResponseLiveData?)

    /**
     * The price parameters are all nullable; status defaults to null, so callers may leave it out.
     */
    fun setCalculateResponse(
        response: CalculateUseCase.CalculateResponseLiveData?,
        calculateParam: Int?,
        originPrice: Int?,
        couponPrice: Int?,
        discountPrice: Int?,
        afterDiscountPrice: Int?,
        mixPrompt: String,
        status: Int? = null,
    )
}
