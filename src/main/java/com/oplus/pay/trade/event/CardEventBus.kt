/*
 * Broadcasts CardEvent values from post to collectors of events. Every holder of the same
 * ViewModel instance shares one stream.
 */
package com.oplus.pay.trade.event

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.oplus.pay.basic.PayLogUtil
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * 事件总线
 */
class CardEventBus : ViewModel() {

    /**
     * With no replay, a collector that subscribes late misses earlier events, and an event emitted
     * while nobody collects is lost. Up to ten events wait for slow collectors; after that the
     * oldest is dropped, so emit never suspends.
     */
    private val eventFlow = MutableSharedFlow<CardEvent>(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    fun post(event: CardEvent) {
        // Launching in viewModelScope lets non-suspending code call post. A pending emit is
        // cancelled once the ViewModel is cleared.
        viewModelScope.launch {
            eventFlow.emit(event)
            // Logging runs only after emit returns.
            PayLogUtil.logDebugWithTag(
                TAG,
                "Event posted: ${event::class.simpleName}, details: $event"
            )
        }
    }

    val events: SharedFlow<CardEvent> = eventFlow.asSharedFlow()

    companion object {
        private const val TAG = "CardEventBus"
    }
}
