/*
 * Reuses BalanceEvent instances through a shared concurrent queue. obtain takes a pooled instance
 * or builds a new one, and recycle clears the time lists before offering the instance back to the
 * pool.
 */
package com.oplus.nearx.track.internal.balance

import com.oplus.nearx.track.internal.common.UploadType
import java.util.concurrent.ConcurrentLinkedQueue

class BalanceEvent {

    var uploadType = UploadType.TIMING.value

    var startTimes: List<Long>? = emptyList()

    var endTimes: List<Long>? = emptyList()

    @Synchronized
    fun recycle() {
        startTimes = null
        endTimes = null
        recycle(this)
    }

    companion object {

        private val pool by lazy { ConcurrentLinkedQueue<BalanceEvent>() }

        private fun pollEvent(): BalanceEvent? {
            return pool.poll()
        }

        private fun recycle(event: BalanceEvent) = pool.offer(event)

        /**
         * A pooled instance comes back with null time lists and its previous uploadType, not the
         * field defaults.
         */
        fun obtain() = pollEvent() ?: BalanceEvent()

    }
}
