/*
 * Maps style names to FenneVexFragment classes.
 */
package com.heytap.webpro.core

import androidx.annotation.Keep

@Keep
object StyleRegister {
    private val fragmentByStyle = mutableMapOf<String, Class<out FenneVexFragment>>()

    @Keep
    @JvmStatic
    fun registerFragment(styleName: String, fragmentClass: Class<out FenneVexFragment>) {
        // Registering a style name again replaces the earlier class.
        fragmentByStyle[styleName] = fragmentClass
    }

    /**
     * Returns null for a style name that was never registered.
     */
    internal fun getFragment(styleName: String) = fragmentByStyle[styleName]
}
