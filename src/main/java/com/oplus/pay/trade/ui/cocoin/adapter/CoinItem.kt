/*
 * Holds a coin amount and a checked flag; rows default to TextType(0).
 */
package com.oplus.pay.trade.ui.cocoin.adapter

internal data class CoinItem(var coinCount: Float, var isChecked: Boolean = false, val type: ItemType = TextType(0))
