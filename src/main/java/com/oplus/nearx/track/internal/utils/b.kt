package com.oplus.nearx.track.internal.utils

/** The app id the SDK reports under when it runs inside a host app. */
object b {
    @JvmField
    var a: Long = 0L
}
