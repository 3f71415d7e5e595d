package com.heytap.nearx.track

import com.heytap.nearx.net.AuthenticatorCallback

/** A module's crash filter: which crashes are the module's, its callback and its version. */
interface ExceptionFilter {
    fun filter(thread: Thread, throwable: Throwable): Boolean

    fun getCallback(): AuthenticatorCallback?

    fun getModuleVersion(): String
}
