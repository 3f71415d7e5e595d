// Stand-in for the tracking SDK's global settings (com.oplus.nearx.track.internal.common.content, not
// served): the app context (set by the first storage provider or the SDK's start), its region and
// environment, and the switches the SDK reads. The app's process does its own storage (no process
// isolation), and every upload switch is off: nothing leaves the device.
package com.oplus.nearx.track.internal.common.content

import android.content.Context
import com.oplus.nearx.track.internal.common.TrackEnv
import java.util.Locale

object GlobalConfigHelper {
    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var env: TrackEnv = TrackEnv.RELEASE

    /** The app context; the storage providers set it before anything reads it. */
    @get:JvmName("context")
    val context: Context
        get() = appContext ?: throw IllegalStateException("tracking context not set")

    @JvmStatic
    fun hasContext(): Boolean = appContext != null

    @JvmStatic
    fun setContext(context: Context) {
        appContext = context
    }

    @JvmStatic
    fun getContext(): Context = context

    @JvmStatic
    fun getEnv(): TrackEnv = env

    @JvmStatic
    fun setEnv(env: TrackEnv) {
        this.env = env
    }

    /** Prefix of the SDK's database names. */
    @JvmStatic
    fun getDbNamePrefix(): String = ""

    @JvmStatic
    fun getGlobalRegion(): String = Locale.getDefault().country

    @JvmStatic
    fun getAppRegion(): String = getGlobalRegion()

    @JvmStatic
    fun isProcessIsolated(): Boolean = false

    @JvmStatic
    fun isCtaOpen(): Boolean = false

    @JvmStatic
    fun isCtrlSwitchEnabled(): Boolean = false

    @JvmStatic
    fun isNetCheckEnabled(): Boolean = false

    @JvmStatic
    fun isTestDevice(): Boolean = false

    @JvmStatic
    fun isUploadProcess(): Boolean = false
}
