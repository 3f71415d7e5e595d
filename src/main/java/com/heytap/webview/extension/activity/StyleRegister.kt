/*
 * Keeps a process-wide map from style names to fragment classes.
 */
package com.heytap.webview.extension.activity

import androidx.annotation.Keep
import com.heytap.webview.extension.fragment.MelvoMexFragment

@Keep
object StyleRegister {

    private val fragmentByStyle = mutableMapOf<String, Class<out MelvoMexFragment>>()

    @Keep
    @JvmStatic
    @Suppress("MemberVisibilityCanBePrivate")
    fun registerFragment(styleName: String, fragmentClass: Class<out MelvoMexFragment>) {
        // Registering a name again replaces its earlier class.
        fragmentByStyle[styleName] = fragmentClass
    }

    internal fun getFragment(styleName: String): Class<out MelvoMexFragment>? {
        // Unregistered names give null.
        return fragmentByStyle[styleName]
    }


}
