/*
 * Carries a template's title, subtitle, icon URL, success toast and grant-button action, each
 * nullable.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class MarketingTemplateContentVou(
    val grantBtnAction: String?,
    val iconUrl: String?,
    val subTitle: String?,
    val successToast: String?,
    val title: String?
)
