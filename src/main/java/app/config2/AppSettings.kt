/*
 * Exposes one string label, computed once through XorCipher.xor when the object initializes.
 */
package app.config2

import com.oplus.pay.opensdk.galvoza.util.XorCipher

object AppSettings {
    private fun computeLabel(): String = XorCipher.xor("kge&gxxg&egjil")

    @JvmField
    val label: String = computeLabel()
}
