package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

/**
 * Buy place info
 * @property buyPlaceId String
 * @property buyPlaceType String
 * @property buyPlaceTitle String
 * @property buyPlaceDesc String
 * @property discountCount Int
 * @property discountAmount Int
 * @property discountType String
 * @property discountVirId String
 * @property attachGoodsAmount Int
 * @property attachGoodsDiscount Int
 * @property transType String
 * @property signNotifyUrl String
 * @property contractTitle String
 * @property contractUrl String
 * @property renewTemplates List<Templates>
 * @property voucherAttachInfo VoucherAttachInfo
 */
@Keep
data class BuyPlaceInfo(
    val buyPlaceId: String,
    val buyPlaceType: String,
    val buyPlaceTitle: String,
    val buyPlaceDesc: String,
    val discountCount: Int,
    val discountAmount: Int,
    val discountType: String,
    val discountVirId: String,
    val attachGoodsAmount: Int,
    val attachGoodsDiscount: Int,
    val transType: String,
    val signNotifyUrl: String,
    var contractTitle: String,
    val contractUrl: String,
    val renewTemplates: List<Templates>,
    val voucherAttachInfo: VoucherAttachInfo
)
