/*
 * Holds banner fields, all nullable, which @Keep preserves through code shrinking.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class CoinBannerInfo(
  val styleCode: String?,
  val bannerUrl: String?,
  val linkInfo: Link?,
  val trackId: String?,
  val paymentCode: String?
)
