/*
 * Holds mutable string fields that all default to empty, so it can be built with no arguments;
 * only voucherId and titleText accept null.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class ExitInfoParam(
  var voucherId: String? = "",
  var titleText: String? = "",
  var contentText: String = "",
  var cancelText:String = "",
  var confirmText:String = "",
  var isVirtualVoucher:String = "",
  var actionType:String = "",
  var contentId:String = ""
)
