/*
 * Diffs virtual asset menu rows. Both Any-typed overrides cast to VirtualAssetMenuItem, so the
 * adapter's list must hold only that type or a ClassCastException is thrown.
 */
package ralvinex

import androidx.recyclerview.widget.DiffUtil
import com.oplus.pay.subscription.model.response.VirtualAssetMenuItem

/**
 * @desc 虚拟资产菜单列表Diff实现
 *
 */
class VirtualAssetDiffCallback : DiffUtil.ItemCallback< Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return isSameItem(oldItem as VirtualAssetMenuItem, newItem as VirtualAssetMenuItem)
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return isSameContent(oldItem as VirtualAssetMenuItem, newItem as VirtualAssetMenuItem)
    }

    fun isSameItem(oldItem: VirtualAssetMenuItem, newItem: VirtualAssetMenuItem): Boolean {
        return oldItem.menuCode == newItem.menuCode
    }

    /**
     * Compares menuCode only, the same as isSameItem, so changes to a row's other fields go
     * unreported while its code stays the same.
     */
    fun isSameContent(oldItem: VirtualAssetMenuItem, newItem: VirtualAssetMenuItem): Boolean {
        return oldItem.menuCode == newItem.menuCode
    }
}
