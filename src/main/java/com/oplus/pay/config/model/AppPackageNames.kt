/*
 * Pairs one pay type name with its package name list; both nullable.
 */
package com.oplus.pay.config.model

import androidx.annotation.Keep

@Keep
data class AppPackageNames(
    var payTypeName: String?,
    var packageNames: List<String>?,
)
