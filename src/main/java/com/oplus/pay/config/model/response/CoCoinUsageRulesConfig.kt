/*
 * Serializable holder for a rule description, link text and link URLs. Both texts default to empty
 * strings, and linkUrl can only be changed inside the class.
 */
package com.oplus.pay.config.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class CoCoinUsageRulesConfig : Serializable {
    val coCoinUsageRulesDesc: String? = ""
    val linkText: String? = ""
    var linkUrl: MutableList<String?>? = null
        private set

    override fun toString(): String {
        return "CoCoinUsageRulesConfig(coCoinUsageRulesDesc=" + this.coCoinUsageRulesDesc + ", linkText=" + this.linkText + ", linkUrl=" + this.linkUrl + ")"
    }
}
