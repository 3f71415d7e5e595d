/*
 * Diffs payment method and manager menu rows for a RecyclerView adapter. It takes Any and casts
 * both items to PaymentMethodAndManagerMenuItem, so mixing in another item type throws
 * ClassCastException.
 */
package ralvinex

import androidx.recyclerview.widget.DiffUtil
import com.oplus.pay.subscription.model.response.PaymentMethodAndManagerMenuItem

class PaymentMethodDiffCallback : DiffUtil.ItemCallback< Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return isSameItem(oldItem as PaymentMethodAndManagerMenuItem, newItem as PaymentMethodAndManagerMenuItem)
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return isSameContent(oldItem as PaymentMethodAndManagerMenuItem, newItem as PaymentMethodAndManagerMenuItem)
    }

    fun isSameItem(oldItem: PaymentMethodAndManagerMenuItem, newItem: PaymentMethodAndManagerMenuItem): Boolean {
        return oldItem.menuCode == newItem.menuCode
    }

    /**
     * Contents are judged by menuCode alone, the same test as identity, so an edit to any other
     * field of a row with the same code produces no change update.
     */
    fun isSameContent(oldItem: PaymentMethodAndManagerMenuItem, newItem: PaymentMethodAndManagerMenuItem): Boolean {
        return oldItem.menuCode == newItem.menuCode
    }
}
