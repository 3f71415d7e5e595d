/*
 * A ViewModel that passes splash trace events to TradeTraceHelper: the activity-creation trace
 * map, and key presses with their key code. It keeps no state.
 */
package com.oplus.pay.pp.sdk.viewmodel

import androidx.lifecycle.ViewModel
import com.oplus.pay.pp.sdk.model.PayParameters
import com.oplus.pay.pp.sdk.usecase.TradeTraceHelper

class SplashTraceViewModel : ViewModel() {

    fun trackTrace(buildCommonMap: Map<String, String>) {
        TradeTraceHelper.uploadSplashActivityOnCreate(buildCommonMap)
    }

    fun trackKeyboardEvent(payParameters: PayParameters?, keyboard: String, keyCode: Long) {
        TradeTraceHelper.uploadMenuKillApp(payParameters, keyboard, keyCode)
    }
}
