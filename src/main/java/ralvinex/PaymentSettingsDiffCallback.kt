/*
 * Diffs payment settings menu rows. The Any-typed overrides cast both items to
 * PaymentSettingsMenuItem, so a list holding another type fails with ClassCastException.
 */
package ralvinex

import androidx.recyclerview.widget.DiffUtil
import com.oplus.pay.subscription.model.response.PaymentSettingsMenuItem

class PaymentSettingsDiffCallback : DiffUtil.ItemCallback< Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return isSameItem(oldItem as PaymentSettingsMenuItem, newItem as PaymentSettingsMenuItem)
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return isSameContent(oldItem as PaymentSettingsMenuItem, newItem as PaymentSettingsMenuItem)
    }

    fun isSameItem(oldItem: PaymentSettingsMenuItem, newItem: PaymentSettingsMenuItem): Boolean {
        return oldItem.menuCode == newItem.menuCode
    }

    /**
     * Content equality repeats the identity check on menuCode, so two rows with the same code
     * count as identical even if their other fields differ.
     */
    fun isSameContent(oldItem: PaymentSettingsMenuItem, newItem: PaymentSettingsMenuItem): Boolean {
        return oldItem.menuCode == newItem.menuCode
    }
}
