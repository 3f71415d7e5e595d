/*
 * Describes one fast-pay option; it is Serializable, its default pay type is mutable and its dark
 * icon may be null.
 */
package com.oplus.pay.settings.api.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class FastPayType(
        val payType: String,
        val frontName: String,
        val icon: String,
    var defaultPayType: String,
    val darkIcon: String?
) : Serializable
