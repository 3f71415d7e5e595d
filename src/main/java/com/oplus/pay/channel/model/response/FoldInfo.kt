/*
 * Plain data holder for a nullable name, a nullable icon and a nullable list of pay type strings.
 */
package com.oplus.pay.channel.model.response

import androidx.annotation.Keep

@Keep
data class FoldInfo(val foldName: String?, val foldIcon: String?, val payTypes: List<String>?)
