/*
 * Tells DiffUtil how to compare RtaVoucherInfo entries in VipBuyPlaceAdapter's list.
 * areItemsTheSame goes to isSameContent and areContentsTheSame goes to isSameItem. Both helpers
 * use the same equals test, so an entry counts as the same item exactly when it is equal in
 * content.
 */
package com.oplus.pay.trade.adapter

import androidx.recyclerview.widget.DiffUtil
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.marketing.model.response.RtaVoucherInfo

class RtaVoucherDiffCallback : DiffUtil.ItemCallback<RtaVoucherInfo>() {
    override fun areItemsTheSame(oldItem: RtaVoucherInfo, newItem: RtaVoucherInfo): Boolean {
        // Each method first offers the call to PatchProxy and returns the patch's result if the
        // patch handles it.
        val result = PatchProxy.proxy(arrayOf(oldItem, newItem), this, changeQuickRedirect, false, 16174, arrayOf(Any::class.java, Any::class.java), java.lang.Boolean.TYPE)
        if (result.isSupported) {
            return result.result as Boolean
        }
        return isSameContent(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: RtaVoucherInfo, newItem: RtaVoucherInfo): Boolean {
        val result = PatchProxy.proxy(arrayOf(oldItem, newItem), this, changeQuickRedirect, false, 16175, arrayOf(Any::class.java, Any::class.java), java.lang.Boolean.TYPE)
        if (result.isSupported) {
            return result.result as Boolean
        }
        return isSameItem(oldItem, newItem)
    }

    fun isSameItem(oldItem: RtaVoucherInfo, newItem: RtaVoucherInfo): Boolean {
        val result = PatchProxy.proxy(arrayOf(oldItem, newItem), this, changeQuickRedirect, false, 16173, arrayOf(RtaVoucherInfo::class.java, RtaVoucherInfo::class.java), java.lang.Boolean.TYPE)
        if (result.isSupported) {
            return result.result as Boolean
        }
        // Identity and content share this test, so DiffUtil sees an entry whose compared fields
        // change as a removal plus an insertion, not as an update in place.
        return oldItem == newItem
    }

    fun isSameContent(oldItem: RtaVoucherInfo, newItem: RtaVoucherInfo): Boolean {
        val result = PatchProxy.proxy(arrayOf(oldItem, newItem), this, changeQuickRedirect, false, 16172, arrayOf(RtaVoucherInfo::class.java, RtaVoucherInfo::class.java), java.lang.Boolean.TYPE)
        if (result.isSupported) {
            return result.result as Boolean
        }
        return oldItem == newItem
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
