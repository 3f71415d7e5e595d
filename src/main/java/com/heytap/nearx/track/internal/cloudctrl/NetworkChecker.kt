/*
 * Given to each controller builder, this reports network availability by asking Dispatcher.
 */
package com.heytap.nearx.track.internal.cloudctrl

import xb.Dispatcher

class NetworkChecker : com.heytap.nearx.net.a_2 {
    override fun a(): Boolean {
        return Dispatcher.isNetworkAvailable()
    }
}
