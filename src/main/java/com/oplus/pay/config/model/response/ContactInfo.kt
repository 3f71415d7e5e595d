/*
 * Holds contact details for a service as nullable strings, each defaulting to null when no value
 * is given.
 */
package com.oplus.pay.config.model.response

import androidx.annotation.Keep

@Keep
data class ContactInfo(
    var content: String? = null,
    var serviceType: String? = null,
    var description: String? = null,
    var telContent: String? = null,
    var telDesc: String? = null,
    var emailContent: String? = null,
    var emailDesc: String? = null,
    var serviceEmail: String? = null,
    var serviceTel: String? = null,
    var customerServiceWebsite: String? = null

)
