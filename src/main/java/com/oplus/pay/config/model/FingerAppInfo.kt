/*
 * Pairs a package name with a list of integer codes; both start null and are read-only outside the
 * class.
 */
package com.oplus.pay.config.model

import androidx.annotation.Keep

@Keep
class FingerAppInfo : java.io.Serializable {
    var pkgName : String?      = null
        private set
    var codes   : List<Int>?  = null
        private set

    override fun toString(): String {
        return "FingerAppInfo(pkgName=$pkgName, codes=$codes)"
    }
}
