/*
 * Binds each bound card to its item layout. convert picks a default logo by flavour, loads the
 * bank image, colours the item by bank name and fills in the name, type and last-digits fields.
 * Clicks reach the base adapter through the lambda property.
 */
package bank.channel.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.bank.model.response.UserBindCard
import com.oplus.pay.bank.util.BankBackgroundUtils
import quickadapter.BaseRecyclerAdapter
import quickadapter.BaseViewHolder

/**
 * The bound bank cards of the bank manager page: bank logo, name, kind (only cardType "1" is credit)
 * and the card's last four digits, on the bank's colour.
 */
class BankCardAdapter(private val isFlavorChina: Boolean, cards: MutableList<UserBindCard>) :
    BaseRecyclerAdapter<UserBindCard>(R.layout.opay_channel_bank_item_bound_card, cards) {

    /**
     * Setting this wraps the Kotlin lambda in the base adapter's OnItemClickListener, and setting
     * null also clears the base listener, so the two always agree.
     */
    var onItemClickListener: ((View, RecyclerView.ViewHolder, Int) -> Unit)? = null
        set(value) {
            field = value
            itemClickListener = value?.let { OnItemClickListener { v, vh, pos -> it(v, vh, pos) } }
        }

    override fun convert(holder: BaseViewHolder, item: UserBindCard) {
        val view = holder.itemView
        // The flavour only decides which drawable is handed to loadBankImage as the default logo,
        // alongside the bank's image path.
        val logo = if (isFlavorChina) R.drawable.opay_channel_bank_icon_bank_card else R.drawable.opay_channel_bank_icon_bank_default_logo
        BankBackgroundUtils.loadBankImage(view.findViewById<ImageView>(R.id.iv_bank_logo), item.imgPathDefault, logo)
        BankBackgroundUtils.setBankBackground(item.bankName, view)
        view.findViewById<TextView>(R.id.tv_bank_name).text = item.bankName
        // Any cardType other than "1", including null, shows the deposit label.
        view.findViewById<TextView>(R.id.tv_bank_type).setText(if (item.cardType == "1") R.string.bank_credit else R.string.bank_deposit)
        // takeLast(4) keeps the last four characters, so 6222020200112233 shows 2233; a shorter
        // number is shown whole.
        view.findViewById<TextView>(R.id.tv_bank_num).text = view.context.getString(R.string.dim_bank_num, item.cardNo.takeLast(4))
    }
}
