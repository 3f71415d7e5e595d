// Stand-in for the tracking SDK's network time (com.heytap.nearx.track.internal.common.ntp, not
// served): no time server is asked; every request is answered with the device clock.
package com.heytap.nearx.track.internal.common.ntp

object NtpTimeProvider {
    @JvmStatic
    fun getCurrentTime(callback: (Long) -> Unit) = callback(System.currentTimeMillis())

    @JvmStatic
    fun requestTime(callback: (Long) -> Unit) = callback(System.currentTimeMillis())

    @JvmStatic
    fun fetchTime(callback: (Long) -> Unit) = callback(System.currentTimeMillis())
}
