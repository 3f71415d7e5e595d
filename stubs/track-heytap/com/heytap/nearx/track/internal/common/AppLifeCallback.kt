// Stand-in for the tracking SDK's app life listener (com.heytap.nearx.track.internal.common, not
// served): told when the app goes to the foreground or background.
package com.heytap.nearx.track.internal.common

interface AppLifeCallback {
    fun onAppLifeChanged()
}
