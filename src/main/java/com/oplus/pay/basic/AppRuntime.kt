package com.oplus.pay.basic

import android.content.Context

/**
 * The application context under the name that many callers use: the one held by [AppContext].
 */
object AppRuntime {
    @JvmStatic
    fun getAppContext(): Context = AppContext.getGlobalContext()

    @JvmStatic
    fun getContext(): Context = AppContext.getGlobalContext()
}
