/*
 * Wraps a single nullable CoinBannerInfo, preserved under code shrinking by @Keep.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class CoinBannerResponse(
  val banner : CoinBannerInfo?
)
