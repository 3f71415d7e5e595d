package app.pay.card

import com.oplus.pay.trade.model.PayRequest

/**
 * Each card kind has a register method and a matching getter.
 */
interface PayCardProvider {
    fun registerNoticeCard(card: NoticeCard)
    fun registerPayActionCard(card: PayActionCard)
    fun registerPayTypesCard(card: PayTypesCard)
    fun registerPayInfoCard(card: PayInfoCard)
    fun registerBuyPlaceCard(card: BuyPlaceCard)
    fun registerCalculateCard(card: CalculateCard)

    /**
     * The getters return nullable types, so callers must handle a card that is absent.
     */
    fun getPayActionCard(): PayActionCard?
    fun getPayInfoCard(): PayInfoCard?
    fun getBuyPlaceCard(): BuyPlaceCard?
    fun getPayTypesCard(): PayTypesCard?
    fun getCalculateCard(): CalculateCard?

    fun getPayRequest(): PayRequest
    /**
     * The voucher-back flag is set and read through this pair.
     */
    fun getIsSelectVoucherBack(): Boolean
    fun setIsSelectVoucherBack(back: Boolean)
}
