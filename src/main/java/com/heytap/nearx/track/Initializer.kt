package com.heytap.nearx.track

import android.app.Application

/** Last step of the SDK's start: remembers that the application has started tracking. */
object Initializer {
    @Volatile
    var application: Application? = null
        private set

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }
}
