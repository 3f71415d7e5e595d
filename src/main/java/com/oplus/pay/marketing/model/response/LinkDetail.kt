package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
class LinkDetail(
    val linkUrl: String?,
    val linkType: String?,
    val packageName: String?
)
