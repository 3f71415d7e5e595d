/*
 * Country, cache key and optional category names; isShouldFetch is false when the caller omits it.
 */
package com.oplus.pay.config.model.request

import androidx.annotation.Keep

@Keep
class CategoryNameParam(
    val countryCode: String,
    val cacheKey: String,
    val categoryNameList: List<String>?,
    val isShouldFetch:Boolean = false
)
