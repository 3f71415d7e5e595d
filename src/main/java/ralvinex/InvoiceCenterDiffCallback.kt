/*
 * Diffs invoice center menu rows for a RecyclerView adapter. It is declared over Any and casts
 * both items to InvoiceCenterMenuItem, so any other item type throws ClassCastException.
 */
package ralvinex

import androidx.recyclerview.widget.DiffUtil
import com.oplus.pay.subscription.model.response.InvoiceCenterMenuItem

class InvoiceCenterDiffCallback : DiffUtil.ItemCallback< Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return isSameItem(oldItem as InvoiceCenterMenuItem, newItem as InvoiceCenterMenuItem)
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return isSameContent(oldItem as InvoiceCenterMenuItem, newItem as InvoiceCenterMenuItem)
    }

    fun isSameItem(oldItem: InvoiceCenterMenuItem, newItem: InvoiceCenterMenuItem): Boolean {
        return oldItem.menuCode == newItem.menuCode
    }

    /**
     * Checks only menuCode, exactly as isSameItem does, so a row whose other fields change is
     * reported as unchanged.
     */
    fun isSameContent(oldItem: InvoiceCenterMenuItem, newItem: InvoiceCenterMenuItem): Boolean {
        return oldItem.menuCode == newItem.menuCode
    }
}
