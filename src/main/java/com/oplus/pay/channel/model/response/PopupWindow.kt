/*
 * Carries a popup's title, body text and two button labels, all non-null.
 */
package com.oplus.pay.channel.model.response

import androidx.annotation.Keep

@Keep
data class PopupWindow(
        val title: String,
        val content: String,
        val confirmButton: String,
        val cancelButton: String
)
