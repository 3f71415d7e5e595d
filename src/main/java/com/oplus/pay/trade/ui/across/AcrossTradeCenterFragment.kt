package com.oplus.pay.trade.ui.across

import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.trade.ui.half.AdaptableTradeCenterFragment

/**
 * The large-screen (landscape) cashier: TradeCenterActivity navigates its nav host here; the same cards as the
 * panel, which tell it apart by `parentFragment is AcrossTradeCenterFragment`.
 */
class AcrossTradeCenterFragment : AdaptableTradeCenterFragment() {
    class ResultFinisher(private val fragment: AcrossTradeCenterFragment) {
        fun onReceiveResult(prePayToken: String?, partnerOrder: String?, resultCode: OutcomesCode?) =
            fragment.onReceiveResult(prePayToken, partnerOrder, resultCode)
    }
}
