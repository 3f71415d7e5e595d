// Stand-in for the tracking SDK's session id (com.heytap.nearx.track.internal.common.content, not
// served): one random id per session, renewed when a new client visit starts.
package com.heytap.nearx.track.internal.common.content

import java.util.UUID

class SessionIdProvider private constructor() {
    @Volatile
    private var current = UUID.randomUUID().toString()

    fun sessionId(): String = current

    companion object {
        @JvmStatic
        val instance = SessionIdProvider()

        @JvmStatic
        fun refreshSessionId() {
            instance.current = UUID.randomUUID().toString()
        }
    }
}
