/*
 * openZoomWindow starts the app's launch intent with bounds that cover the middle half of the
 * screen on each axis. bindRequest keeps only a weak reference to the page's request.
 */
package com.oplus.pay.opensdk.galvoza.manager

import android.app.Activity
import android.app.ActivityOptions
import android.graphics.Rect
import android.os.Build
import jsbridge.JsApiRequest
import java.lang.ref.WeakReference

/**
 * Opens another app in a small window over the page (OS 11 and later) and keeps the page's request
 * that asked for it.
 */
object ZoomWindowManager {

    private var request: WeakReference<JsApiRequest>? = null

    fun isZoomWindowSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    fun openZoomWindow(activity: Activity?, packageName: String) {
        // A null activity, or an app with no launch intent, throws instead of returning an error.
        val host = activity ?: throw IllegalStateException("activity is null")
        val intent = host.packageManager.getLaunchIntentForPackage(packageName)
            ?: throw IllegalArgumentException("App not found: $packageName")
        val screen = host.resources.displayMetrics
        // Integer division: a 1080×2400 screen gives Rect(270, 600, 810, 1800).
        val bounds = Rect(screen.widthPixels / 4, screen.heightPixels / 4, screen.widthPixels * 3 / 4, screen.heightPixels * 3 / 4)
        host.startActivity(intent, ActivityOptions.makeBasic().setLaunchBounds(bounds).toBundle())
    }

    fun bindRequest(request: JsApiRequest?) {
        // Null clears the reference. Because it is weak, the request can be collected once the
        // page lets go of it.
        this.request = request?.let { WeakReference(it) }
    }
}
