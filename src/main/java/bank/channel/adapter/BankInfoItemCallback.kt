/*
 * Lets DiffUtil compare BankInfoItem lists, treating items of the same type as one item and
 * rebinding only when equals reports a content difference.
 */
package bank.channel.adapter

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import com.oplus.pay.bank.model.request.BankInfoItem

class BankInfoItemCallback : DiffUtil.ItemCallback<BankInfoItem>() {
    override fun areItemsTheSame(oldItem: BankInfoItem, newItem: BankInfoItem): Boolean {
        return oldItem.type == newItem.type
    }

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: BankInfoItem, newItem: BankInfoItem): Boolean {
        return oldItem == newItem
    }
}
