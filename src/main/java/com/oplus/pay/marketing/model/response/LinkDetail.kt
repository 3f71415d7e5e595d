/*
 * Groups a link's URL, type and package name, all nullable, as one Serializable object.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class LinkDetail(
    val linkUrl: String?,
    val linkType: String?,
    val packageName: String?
) : Serializable
