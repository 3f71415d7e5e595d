/*
 * Small helpers for the soft keyboard of the real-name dialog's activity.
 */
package com.oplus.pay.assets.util

import android.app.Activity
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.oplus.pay.bank.util.KeyboardUtils

/** The soft keyboard of the real-name dialog's activity. */
internal object KeyboardHelper {
    /**
     * Reads IME visibility from the decor view's root insets; before the view is attached these
     * are null, which gives false.
     */
    fun isKeyboardShown(activity: Activity): Boolean =
        ViewCompat.getRootWindowInsets(activity.window.decorView)?.isVisible(WindowInsetsCompat.Type.ime()) == true

    fun hideKeyboard(window: Window) = KeyboardUtils.hideKeyboardForWindow(window)
}
