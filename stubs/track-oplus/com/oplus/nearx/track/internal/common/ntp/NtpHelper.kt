// Stand-in for the tracking SDK's network time (com.oplus.nearx.track.internal.common.ntp, not
// served): no time server is asked; the answer is the device clock, flagged as not from a server.
package com.oplus.nearx.track.internal.common.ntp

object NtpHelper {
    @JvmStatic
    fun getTimeAsync(callback: (timeMillis: Long, fromServer: Boolean) -> Unit) {
        callback(System.currentTimeMillis(), false)
    }
}
