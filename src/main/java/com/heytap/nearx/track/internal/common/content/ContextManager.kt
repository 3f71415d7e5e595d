package com.heytap.nearx.track.internal.common.content

import com.heytap.nearx.track.TrackContext
import java.util.concurrent.ConcurrentHashMap

/** One tracking context per module id, made on first use and kept for the process. */
internal class ContextManager private constructor() {
    private val contexts = ConcurrentHashMap<Long, TrackContext>()

    fun getContext(moduleId: Long): TrackContext = contexts.getOrPut(moduleId) { TrackContext(moduleId) }

    companion object {
        val instance = ContextManager()
    }
}
