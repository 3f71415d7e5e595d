/*
 * Holds the values for one navigation: the target Uri, the fragment and activity classes, an extra
 * bundle and an int flag.
 */
package com.heytap.webpro.core

import android.net.Uri
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

data class RouterData(
    val uri: Uri,
    val fragment: Class<out FenneVexFragment>,
    val activity: Class<out FragmentActivity>,
    val extBundle: Bundle,
    val flag: Int
)
