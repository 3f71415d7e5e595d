/*
 * Describes one banner element whose fields, including its Link, are all required.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Java serialization of a banner also needs Link to be serializable at runtime.
 */
@Keep
data class MarketingBanner(
    val elementType: String,
    val fieldName: String,
    val id: String,
    val name: String,
    val value: String,
    val link: Link
) : Serializable
