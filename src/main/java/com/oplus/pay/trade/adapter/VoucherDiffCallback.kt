/*
 * Tells DiffUtil how to compare Voucher entries: two entries are the same item when their ids
 * match, and unchanged when they are equal as a whole. areItemsTheSame and areContentsTheSame
 * route to these two helpers, and each check is first offered to PatchProxy.
 */
package com.oplus.pay.trade.adapter

import androidx.recyclerview.widget.DiffUtil
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.subscription.model.response.Voucher

class VoucherDiffCallback : DiffUtil.ItemCallback<Voucher>() {
    override fun areItemsTheSame(oldItem: Voucher, newItem: Voucher): Boolean {
        val result = PatchProxy.proxy(arrayOf(oldItem, newItem), this, changeQuickRedirect, false, 16210, arrayOf(Any::class.java, Any::class.java), java.lang.Boolean.TYPE)
        if (result.isSupported) {
            return result.result as Boolean
        }
        return isSameVoucherId(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: Voucher, newItem: Voucher): Boolean {
        val result = PatchProxy.proxy(arrayOf(oldItem, newItem), this, changeQuickRedirect, false, 16211, arrayOf(Any::class.java, Any::class.java), java.lang.Boolean.TYPE)
        if (result.isSupported) {
            return result.result as Boolean
        }
        return isSameItem(oldItem, newItem)
    }

    fun isSameItem(oldItem: Voucher, newItem: Voucher): Boolean {
        val result = PatchProxy.proxy(arrayOf(oldItem, newItem), this, changeQuickRedirect, false, 16209, arrayOf(Voucher::class.java, Voucher::class.java), java.lang.Boolean.TYPE)
        if (result.isSupported) {
            return result.result as Boolean
        }
        // This runs only after the ids matched. An entry with the same id but a changed field
        // fails here, so DiffUtil rebinds it in place instead of removing and re-adding it.
        return oldItem == newItem
    }

    fun isSameVoucherId(oldItem: Voucher, newItem: Voucher): Boolean {
        val result = PatchProxy.proxy(arrayOf(oldItem, newItem), this, changeQuickRedirect, false, 16208, arrayOf(Voucher::class.java, Voucher::class.java), java.lang.Boolean.TYPE)
        if (result.isSupported) {
            return result.result as Boolean
        }
        // Two entries whose ids are both null compare as the same item.
        return oldItem?.id == newItem?.id
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
