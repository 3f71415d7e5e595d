/*
 * Pairs a package name with an integer limit version, which stays 0 unless set; outside code
 * cannot assign either.
 */
package com.oplus.pay.config.model

import androidx.annotation.Keep

@Keep
class LimitRule : java.io.Serializable {
    var packageName  : String  ?= null
        private set
    var limitVersion : Int = 0
        private set

    override fun toString(): String {
        return "LimitRule(packageName=$packageName, limitVersion=$limitVersion)"
    }
}
