/*
 * Nullable device identifiers nested in the finger requests, where payDeviceId may be omitted and
 * defaults to null.
 */
package com.oplus.pay.safe.model.request

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class DeviceInfoParam(
    /**
     * GUID
     */
    val guid: String?,

    /**
     * OAID
     */
    val oaid: String?,

    /**
     * PayDeviceID
     */
    val payDeviceId: String? = null,
) : Serializable
