package com.oplus.pay.trade.usecase

import configreader.ConfigReader
import payresult.PayResultObserver

/**
 * Observers are held by ConfigReader, so each add needs a matching remove.
 */
object ObserverUseCase {

    fun addObserver(observer: PayResultObserver) {
        ConfigReader.addObserver(observer)
    }

    fun removeObserver(observer: PayResultObserver) {
        ConfigReader.removeObserver(observer)
    }

}
