/*
 * Pairs a pay type name with a list of package names.
 */
package com.oplus.pay.config.model.response

import androidx.annotation.Keep

@Keep
data class ConfigAppPackageNames(
    var payTypeName: String? = null, var packageNames: MutableList<String?>? = null
)
