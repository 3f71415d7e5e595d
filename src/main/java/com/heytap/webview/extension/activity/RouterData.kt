/*
 * Immutable record holding a target URI, the fragment and activity classes to open, an extra
 * Bundle and an integer flag.
 */
package com.heytap.webview.extension.activity

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.heytap.webview.extension.fragment.MelvoMexFragment

data class RouterData(
        val uri: Uri,
        val fragment: Class<out MelvoMexFragment>,
        val activity: Class<out FragmentActivity>,
        val extBundle: Bundle,
        val flag: Int,
)
