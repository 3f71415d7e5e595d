/*
 * Carries three nullable strings, which @Keep preserves through code shrinking.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class CornerMark(
  val styleCode: String?,
  val content: String?,
  val trackId: String?
)
