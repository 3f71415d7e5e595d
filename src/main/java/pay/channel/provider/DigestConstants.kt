/*
 * Holds one digest of a fixed input string, computed once at first load and exposed as a static
 * field.
 */
package pay.channel.provider

import com.oplus.pay.basic.util.digest.DigestHelper

object DigestConstants {
    @JvmField
    val digestValue: String

    init {
        digestValue = computeDigest()
    }

    private fun computeDigest(): String {
        return DigestHelper.digest("kge&gxxg&egjil")
    }
}
