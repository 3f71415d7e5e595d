package com.oplus.pay.trade.ui.cards

import android.widget.TextView

/** The widget library's font-size level helper, called by its obfuscated name: the text keeps the size its layout sets. */
internal object k3 {
    fun g_2(view: TextView, level: Int) {}
}
