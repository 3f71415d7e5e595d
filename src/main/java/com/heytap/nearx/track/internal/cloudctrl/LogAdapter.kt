/*
 * Adapts the five log callbacks a through e to the shared Dispatcher logger, in order verbose,
 * debug, info, warning and error. Each one forwards tag, format, throwable and args, then returns
 * true. BaseControlService passes a single instance of it to the builder of every controller.
 */
package com.heytap.nearx.track.internal.cloudctrl

import a8.g_2
import xb.Dispatcher

class LogAdapter : g_2.b_2 {

    override fun a(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean {
        Dispatcher.getLogger().printVerbose(tag, format, throwable, args)
        return true
    }

    override fun b(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean {
        Dispatcher.getLogger().printDebug(tag, format, throwable, args)
        return true
    }

    override fun c(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean {
        Dispatcher.getLogger().printInfo(tag, format, throwable, args)
        return true
    }

    override fun d(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean {
        Dispatcher.getLogger().printWarning(tag, format, throwable, args)
        return true
    }

    override fun e(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean {
        Dispatcher.getLogger().printError(tag, format, throwable, args)
        return true
    }
}
