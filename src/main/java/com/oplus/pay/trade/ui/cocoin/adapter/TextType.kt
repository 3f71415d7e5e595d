/*
 * Item type keyed by an integer that prints as TEXT(type=n); CoinItem's default type is
 * TextType(0).
 */
package com.oplus.pay.trade.ui.cocoin.adapter

internal data class TextType(private val type: Int) : ItemType() {
    override fun toString() = "TEXT(type=$type)"
}
