package com.oplus.pay.trade.usecase

import com.oplus.pay.diff.push.PushObserverRegistry
import observer.PayResultObserver

/**
 * Observers are held by PushObserverRegistry (the push provider's list), so each add needs a matching remove.
 */
object ObserverUseCase {

    fun addObserver(observer: PayResultObserver) {
        PushObserverRegistry.addObserver(observer)
    }

    fun removeObserver(observer: PayResultObserver) {
        PushObserverRegistry.removeObserver(observer)
    }

}
