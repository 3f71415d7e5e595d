/*
 * Keeps one application Context in a static field so code without a Context of its own can reach
 * it. init must run first, because every getter and property goes through getGlobalContext, whose
 * require throws IllegalArgumentException while the field is unset. isDebuggable,
 * isGlobalContextReady and the debug checks built on them test initialization instead and return
 * false rather than throw, so logging code can call them early.
 */
package com.oplus.pay.basic

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo

class AppContext {

    companion object Holder {
        @SuppressLint("StaticFieldLeak")
        private lateinit var sContext: Context

        /**
         * Each call overwrites the stored Context, so the last one passed wins.
         */
        fun init(context: Context) {
            sContext = context
        }

        fun isDebuggable(): Boolean {
            return ::sContext.isInitialized &&
                    (sContext.applicationInfo.flags and
                            ApplicationInfo.FLAG_DEBUGGABLE) != 0
        }

        @JvmStatic
        fun getGlobalContext(): Context {
            require(::sContext.isInitialized) {
                "global context is null, must invoke init method first"
            }
            return sContext
        }

        // The names that callers use for the same context.
        val globalContext: Context @JvmName("globalContextValue") get() = getGlobalContext()

        val appContext: Context @JvmName("appContextValue") get() = getGlobalContext()

        val requiredContext: Context @JvmName("requiredContextValue") get() = getGlobalContext()

        val appContextHolder: Holder get() = this

        val instance: Holder get() = this

        @JvmStatic
        fun getAppContext(): Context = getGlobalContext()

        @JvmStatic
        fun getRequiredContext(): Context = getGlobalContext()

        @JvmStatic
        fun getContext(): Context = getGlobalContext()

        fun isGlobalContextReady(): Boolean = ::sContext.isInitialized

        fun isDebug(): Boolean = isDebuggable()

        fun isLoggable(): Boolean = isDebuggable()
    }
}
