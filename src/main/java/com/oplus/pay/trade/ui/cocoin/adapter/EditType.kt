/*
 * Item type keyed by an integer; equality compares it, and it prints as EDIT(type=n).
 */
package com.oplus.pay.trade.ui.cocoin.adapter

internal data class EditType(private val type: Int) : ItemType() {
    override fun toString() = "EDIT(type=$type)"
}
