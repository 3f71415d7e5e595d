// Stand-in for the cloud-config SDK's config file watcher (com.oplus.nearx.cloudconfig.impl, not
// served): keeps the providers that read config files; the local files never change while the app
// runs, so nothing further is sent to them.
package com.oplus.nearx.cloudconfig.impl

import java.util.concurrent.CopyOnWriteArrayList

class FileServiceImpl {
    private val watched = CopyOnWriteArrayList<Any>()

    fun watch(provider: Any) {
        watched.addIfAbsent(provider)
    }
}
