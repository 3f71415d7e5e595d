/*
 * Pairs a nullable package name with a non-null list of code strings.
 */
package com.oplus.pay.monitor.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class AppVerInfo(
    val pkgName: String?,
    val codes: List<String>
) : Serializable
