/*
 * Diffs the subscription and order menu rows. It is typed over Any and casts both items to
 * SubscribeAndOrderMenuItem, so an item of any other class throws ClassCastException.
 */
package ralvinex

import androidx.recyclerview.widget.DiffUtil
import com.oplus.pay.subscription.model.response.SubscribeAndOrderMenuItem

/**
 * @desc 我的订阅及我的订单菜单列表比较器
 *
 */
class SubscribeAndOrderDiffCallback : DiffUtil.ItemCallback< Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return isSameItem(oldItem as SubscribeAndOrderMenuItem, newItem as SubscribeAndOrderMenuItem)
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return isSameContent(oldItem as SubscribeAndOrderMenuItem, newItem as SubscribeAndOrderMenuItem)
    }

    fun isSameItem(oldItem: SubscribeAndOrderMenuItem, newItem: SubscribeAndOrderMenuItem): Boolean {
        return oldItem.menuCode == newItem.menuCode
    }

    /**
     * Uses menuCode for both identity and contents, so when a row keeps its code while other
     * fields change, DiffUtil reports no change for it.
     */
    fun isSameContent(oldItem: SubscribeAndOrderMenuItem, newItem: SubscribeAndOrderMenuItem): Boolean {
        return oldItem.menuCode == newItem.menuCode
    }
}
