package app.pay.card

import com.oplus.pay.marketing.model.response.CombineOrderInfo

/**
 * Every member is read-only; combineOrderInfo may be null.
 */
interface BuyPlaceCard {
    val isPlaceSelected: Boolean
    val placeCount: Int
    val combineOrderInfo: CombineOrderInfo?
}
