package com.oplus.nearx.track

import ui.screen.ExtraInfo

/** A module's crash filter: which crashes are the module's, what goes with them, its version. */
interface b_2 {
    fun b(thread: Thread, throwable: Throwable): Boolean

    fun a(): ExtraInfo?

    fun c(): String
}
