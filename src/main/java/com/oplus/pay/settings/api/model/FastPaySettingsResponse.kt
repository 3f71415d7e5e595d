/*
 * Carries fast-pay settings: a replaceable pay-type list and a nullable child-account flag.
 */
package com.oplus.pay.settings.api.model

import androidx.annotation.Keep

@Keep
data class FastPaySettingsResponse(
        var payTypeList: List<FastPayType>,
        val childAccount: Boolean?
)
