/*
 * Shows a list of amount strings as chips in a RecyclerView, each labelled with the currency code
 * and the amount formatted with thousands grouping. Clicks go through onChipClick, which keeps
 * selectedChip as the single checked chip and tells the CurrencySelectListener the chosen item, or
 * null when a chip is unchecked. After each bind, the chip text is centered by padding once the
 * chip has a width. List diffs compare items by string equality.
 */
package lanrolix

import android.annotation.SuppressLint
import android.text.BidiFormatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.chip.COUIChip
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceLanguageCache
import app.currency.CurrencyHelper
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Locale

class CurrencyAdapter(
    private val currencyCode: String,
    private val listener: CurrencySelectListener
) : ListAdapter<String, RecyclerView.ViewHolder>(CurrencyDiffCallback()) {

    /**
     * Shared by all bound rows; holds the chip last reported as selected so it can be unchecked
     * when another chip is chosen.
     */
    private var selectedChip: COUIChip? = null

    interface CurrencySelectListener {
        fun onCurrencySelected(currency: String?)
    }

    /**
     * Reads the chip's checked state rather than changing it. A checked chip replaces the previous
     * selection and reports the item at position, while an unchecked chip clears the selection and
     * reports null.
     */
    private fun onChipClick(chip: COUIChip, adapter: CurrencyAdapter, position: Int, view: View?) {
        if (chip.isChecked) {
            selectedChip?.isChecked = false
            selectedChip = chip
            listener.onCurrencySelected(adapter.getItem(position))
        }else{
            listener.onCurrencySelected(null)
            selectedChip = null
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: kotlin.Int) {
        val chip: COUIChip = holder.itemView.findViewById(R.id.chip)
        holder.itemView.setOnClickListener{
            onChipClick(chip,this,position, it)
        }

        // The label starts as the currency code plus a space, or as empty text when no code is
        // set.
        var seprate = ""
        if (currencyCode.isNotEmpty()){
            seprate = "$currencyCode "
        }

        val i = getItem(position)
        val amt: BigDecimal? = CurrencyHelper.divideScaled(i, "", 2)
        // A null result counts as 0, and only a positive amount is appended, so such an item shows
        // just the code prefix.
        val amtValue = amt?.toFloat() ?: 0f
        if (amtValue>0){
            val context = AppContext.getAppContext()
            val language = DeviceLanguageCache.getCachedLanguage(context)
            PayLogUtil.logInfoWithTag("SmsSelectAdapter","language:$language")
            val lang = language.lowercase()
            if (lang.trim().startsWith("")) {
                Locale.setDefault(Locale.US)
            }
            // The pattern groups digits in threes and has no fraction digits, so 12345.0 becomes
            // "12,345". The grouping symbol comes from the default locale.
            val amtStr = DecimalFormat(",###").format(amtValue)
            // unicodeWrap keeps the number's own direction intact when it appears inside
            // right-to-left text.
            seprate += "${BidiFormatter.getInstance().unicodeWrap(amtStr)}"
        }

        chip.text = seprate

        // Posted so that the chip width is read after layout rather than during binding, when it
        // can still be 0.
        chip.post {
            centerChipText(chip)
        }
    }

    private fun centerChipText(chip: COUIChip) {

        val textPaint = chip.paint
        val textWidth = textPaint.measureText(chip.text.toString())
        val chipWidth = chip.width.toFloat()
        // Example: a 200 px chip with 120 px of text gets 40 px of padding on each side. If the
        // text is as wide as the chip or wider, the padding is left as it was.
        if (chipWidth > textWidth) {
            val padding = (chipWidth - textWidth) / 2
            chip.setChipStartPadding(padding)
            chip.setChipEndPadding(padding)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: kotlin.Int): RecyclerView.ViewHolder {
        return CurrencyChipViewHolder.create(parent)
    }

    class CurrencyChipViewHolder private constructor(view: View) :
        RecyclerView.ViewHolder(view) {

        companion object {
            fun create(parent: ViewGroup): CurrencyChipViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.opay_ft_channel_manager_api_item_sms_card_select_chip,
                        parent,
                        false
                    )
                return CurrencyChipViewHolder(view)
            }
        }
    }

    private class CurrencyDiffCallback : DiffUtil.ItemCallback<String>() {

        /**
         * Items are the strings themselves, so a changed string is treated as a removed item plus
         * a new one.
         */
        override fun areItemsTheSame(oldItem: String, newItem: String): Boolean {
            return isSameItem(oldItem, newItem)
        }

        override fun areContentsTheSame(oldItem: String, newItem: String): Boolean {
            return isSameContent(oldItem, newItem)
        }


        fun isSameItem(oldItem: String, newItem: String): Boolean {
            return oldItem == newItem
        }

        fun isSameContent(oldItem: String, newItem: String): Boolean {
            return oldItem == newItem
        }
    }
}
