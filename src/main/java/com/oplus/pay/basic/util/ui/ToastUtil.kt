/*
 * Shows short toasts from any thread. Every overload and alias ends in the String form of
 * showToast, which takes the application context and either shows the toast at once or posts it to
 * the main looper.
 */
package com.oplus.pay.basic.util.ui

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import com.oplus.pay.basic.AppContext

/**
 * Short toasts on the application context, shown on the main thread whichever thread asks.
 * Empty or null texts show nothing.
 */
object ToastUtil {

    @JvmStatic
    fun showToast(text: String?) {
        if (text.isNullOrEmpty()) return
        val context = AppContext.getGlobalContext()
        // Compares the caller's looper with the main one. A worker thread that has no looper gets
        // null here, so it takes the posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        } else {
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
        }
    }

    @JvmStatic
    fun showToast(@StringRes resId: Int) = showToast(AppContext.getGlobalContext().getString(resId))

    @JvmStatic
    fun show(text: String?) = showToast(text)

    @JvmStatic
    fun showText(text: String?) = showToast(text)

    @JvmStatic
    fun showErrorToast(text: String?) = showToast(text)

    @JvmStatic
    fun showToastRes(@StringRes resId: Int) = showToast(resId)

    @JvmStatic
    fun showResId(@StringRes resId: Int) = showToast(resId)
}
