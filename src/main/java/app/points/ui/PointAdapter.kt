/*
 * Renders a Credit list as a flat RecyclerView with two row kinds. Entries with a non-empty
 * creditMonth become headers showing added and consumed totals; all others become records with a
 * description, a time and a signed amount. ListAdapter diffs submitted lists through DiffCallback,
 * getItemViewType picks the kind, onCreateViewHolder picks the matching factory, and
 * onBindViewHolder routes to bindMonthHeader or bindRecord. Both binders colour amounts with
 * spans, and record text views are aligned by alignForLocale from the application locale. Every
 * method first yields to PatchProxy when changeQuickRedirect reports isSupported.
 */
package app.points.ui

import android.annotation.SuppressLint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.TextUtilsCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.pay.list.HeadViewHolder
import app.pay.list.PointListViewHolder
import com.coui.appcompat.cardlist.a_2
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.subscription.model.response.Credit

internal class PointAdapter : ListAdapter<Credit, RecyclerView.ViewHolder>(DiffCallback()) {

    /**
     * Item identity uses Credit's own equals, while content equality looks only at amount,
     * createTime and actionId.
     */
    private class DiffCallback : DiffUtil.ItemCallback<Credit>() {
        @SuppressLint("DiffUtilEquals")
        override fun areItemsTheSame(oldItem: Credit, newItem: Credit): Boolean {
            val result = PatchProxy.proxy(arrayOf<Any?>(oldItem, newItem), this, changeQuickRedirect, false, 13700, arrayOf<Class<*>>(Credit::class.java, Credit::class.java), Boolean::class.java)
            if (result.isSupported) {
                return result.result as Boolean
            }

            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: Credit, newItem: Credit): Boolean {
            val result = PatchProxy.proxy(arrayOf<Any?>(oldItem, newItem), this, changeQuickRedirect, false, 13701, arrayOf<Class<*>>(Credit::class.java, Credit::class.java), Boolean::class.java)
            if (result.isSupported) {
                return result.result as Boolean
            }

            return oldItem.amount == newItem.amount
                    && oldItem.createTime == newItem.createTime
                    && oldItem.actionId == newItem.actionId
        }

        companion object {
            /**
             * This is separate from the adapter's field; only DiffCallback's two methods read it.
             */
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    // 0: point record, 1: month header
    override fun getItemViewType(position: Int): Int {
        val result = PatchProxy.proxy(arrayOf<Any?>(position), this, changeQuickRedirect, false, 13693, arrayOf<Class<*>>(Integer.TYPE), Int::class.java)
        if (result.isSupported) {
            return result.result as Int
        }

        // A null or empty creditMonth gives 0 and any other text gives 1, which onCreateViewHolder
        // and onBindViewHolder both rely on.
        return if (getItem(position).creditMonth.isNullOrEmpty()) 0 else 1
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val result = PatchProxy.proxy(arrayOf<Any?>(parent, viewType), this, changeQuickRedirect, false, 13694, arrayOf<Class<*>>(ViewGroup::class.java, Integer.TYPE), RecyclerView.ViewHolder::class.java)
        if (result.isSupported) {
            return result.result as RecyclerView.ViewHolder
        }

        // The view type selects the factory, and both factories receive the current itemCount.
        return if (viewType == 0) {
            PointListViewHolder.factory.create(parent, itemCount)
        } else {
            HeadViewHolder.factory.create(parent, itemCount)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (PatchProxy.proxy(arrayOf<Any?>(holder, position), this, changeQuickRedirect, false, 13695, arrayOf<Class<*>>(RecyclerView.ViewHolder::class.java, Integer.TYPE), Void.TYPE).isSupported) {
            return
        }

        // holder.itemViewType is the type that was passed to onCreateViewHolder, so header layouts
        // only ever reach bindMonthHeader.
        if (holder.itemViewType == 0) {
            bindRecord(holder, getItem(position))
        } else {
            bindMonthHeader(holder, getItem(position))
        }

        a_2.d(holder.itemView, a_2.a(itemCount, position))
    }

    private fun bindMonthHeader(holder: RecyclerView.ViewHolder, item: Credit) {
        if (PatchProxy.proxy(arrayOf<Any?>(holder, item), this, changeQuickRedirect, false, 13696, arrayOf<Class<*>>(RecyclerView.ViewHolder::class.java, Credit::class.java), Void.TYPE).isSupported) {
            return
        }

        val tvTitle = holder.itemView.findViewById<TextView>(R.id.opay_paysub_point_head_title_)
        // A null creditMonth leaves the reused title text as it was.
        item.creditMonth?.let {
            tvTitle.text = it
        }
        bindPointsAmount(holder, item)
    }

    private fun bindPointsAmount(holder: RecyclerView.ViewHolder, item: Credit) {
        if (PatchProxy.proxy(arrayOf<Any?>(holder, item), this, changeQuickRedirect, false, 13697, arrayOf<Class<*>>(RecyclerView.ViewHolder::class.java, Credit::class.java), Void.TYPE).isSupported) {
            return
        }

        val tvCreditDesc = holder.itemView.findViewById<TextView>(R.id.opay_paysub_point_head_desc_)
        // Null totals count as zero. For example, add 120 and sub null give "+120" and "-0"; each
        // goes into its own localized string, and the two are joined with three spaces.
        val addDesc = "+${item.addTotAmount ?: 0}"
        val subDesc = "-${item.subTotAmount ?: 0}"
        val resAdd = tvCreditDesc.context.getString(R.string.opay_paysub_require_points, addDesc)
        val resSub = tvCreditDesc.context.getString(R.string.opay_paysub_consume_points, subDesc)
        val desc = "$resAdd   $resSub"
        val spannable = SpannableString(desc)

        // Span bounds come from searching desc, so each localized string must contain addDesc or
        // subDesc verbatim for indexOf to return a start of zero or more. indexOf takes the first
        // match only.
        val startAdd = desc.indexOf(addDesc)
        val endAdd = startAdd + addDesc.length
        val colorAdd = ContextCompat.getColor(
            tvCreditDesc.context,
            R.color.opay_ft_pay_subscription_opay_paysub_db382c_ff6c61)
        spannable.setSpan(
            ForegroundColorSpan(colorAdd),
            startAdd,
            endAdd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvCreditDesc.text = spannable

        // The second span is set on the same spannable, so the text ends up with both colours: the
        // added part in the first colour and the consumed part in the second.
        val startSub = desc.indexOf(subDesc)
        val endSub = startSub + subDesc.length
        val colorSub = ContextCompat.getColor(
            tvCreditDesc.context, R.color.opay_lib_ui_ui_color_000000_ffffff)
        spannable.setSpan(
            ForegroundColorSpan(colorSub),
            startSub,
            endSub,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvCreditDesc.text = spannable
    }

    private fun bindRecord(holder: RecyclerView.ViewHolder, item: Credit) {
        if (PatchProxy.proxy(arrayOf<Any?>(holder, item), this, changeQuickRedirect, false, 13698, arrayOf<Class<*>>(RecyclerView.ViewHolder::class.java, Credit::class.java), Void.TYPE).isSupported) {
            return
        }

        val tvTitle = holder.itemView.findViewById<TextView>(R.id.opay_paysub_points_list_title)
        val tvTime = holder.itemView.findViewById<TextView>(R.id.opay_paysub_points_list_time)
        val tvAmount = holder.itemView.findViewById<TextView>(R.id.opay_paysub_points_list_amount)

        // Visibility is set to VISIBLE on every bind, so a reused holder shows all three fields.
        tvTitle.apply {
            visibility = View.VISIBLE
            text = item.description
        }
        alignForLocale(tvTitle)

        tvTime.apply {
            visibility = View.VISIBLE
            text = item.createTime
        }
        alignForLocale(tvTime)

        tvAmount.apply {
            visibility = View.VISIBLE
            val amountText = item.amount.toString()
            // Only recordType "add" gets a plus sign and the first colour; any other value,
            // including null, gets a minus and the second colour. Example: amount 50 with "add"
            // shows "+50", and with "use" shows "-50". The span covers the sign too.
            val (text, color) = if (item.recordType == "add") {
                "+" to ContextCompat.getColor(
                    tvAmount.context,
                    R.color.opay_ft_pay_subscription_opay_paysub_db382c_ff6c61)
            } else {
                "-" to ContextCompat.getColor(
                    tvAmount.context,
                    R.color.opay_lib_ui_ui_color_000000_ffffff
                )
            }
            val spannable = SpannableString("$text$amountText").also {
                it.setSpan(
                    ForegroundColorSpan(color),
                    0,
                    it.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            this.text = spannable
            alignForLocale(this)
        }
    }

    private fun alignForLocale(textView: TextView) {
        if (PatchProxy.proxy(arrayOf<Any?>(textView), this, changeQuickRedirect, false, 13699, arrayOf<Class<*>>(TextView::class.java), Void.TYPE).isSupported) {
            return
        }

        // Layout direction 1 equals View.LAYOUT_DIRECTION_RTL, and the locale is read from the
        // application resources, not from the text view's own context.
        val isRtl = TextUtilsCompat.getLayoutDirectionFromLocale(
            AppContext.appContextHolder.appContext.getResources().getConfiguration().locale
        ) == 1
        // In each branch the later gravity assignment is the one that stays: RIGHT for
        // right-to-left locales and LEFT otherwise. Text direction is left-to-right either way.
        if (isRtl) {
            textView.gravity = Gravity.END
            textView.gravity = Gravity.RIGHT
            textView.textDirection = View.TEXT_DIRECTION_LTR
        } else {
            textView.gravity = Gravity.START
            textView.gravity = Gravity.LEFT
            textView.textDirection = View.TEXT_DIRECTION_LTR
        }
    }

    companion object {
        /**
         * This field is shared by all adapter instances and passed to each PatchProxy call in the
         * outer class.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
