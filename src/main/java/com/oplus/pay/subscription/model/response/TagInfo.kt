/*
 * Holds a tag with its subject and display style, all optional.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
class TagInfo(
    val tag: String? = "",
    val subject: String? = "",
    val showStyle: String? = ""
)
