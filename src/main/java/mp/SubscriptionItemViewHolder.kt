/*
 * Holds one row of a subscription list and answers the COUIRecyclerView.c_2 queries. The answers
 * depend on the row's bound position and on the item count fixed when the holder was created.
 */
package mp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout
import com.coui.appcompat.cardlist.a_2
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.ui.DisplayUtil

class SubscriptionItemViewHolder private constructor(
    view: View,
    private val itemCount: Int
) :
    RecyclerView.ViewHolder(view),
    COUIRecyclerView.c_2 {

    companion object {

        /**
         * Inflates with attachToRoot false because RecyclerView attaches the view itself.
         * itemCount must be the adapter's current count, since the holder keeps it and never
         * updates it.
         */
        fun create(
            parent: ViewGroup,
            itemCount: Int
        ): RecyclerView.ViewHolder {
            return SubscriptionItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.opay_ft_pay_subscription_opay_paysub_refund_process_item,
                        parent,
                        false
                    ), itemCount
            )
        }
    }

    /**
     * 32dp is converted to pixels once per holder, and c() and g() both return that value.
     */
    private val spacingPx = DisplayUtil.dpToPx(
        AppContext.appContext,
        32f
    )

    override fun a(): Boolean {
        // The last position returns false before the layout check. For example, with itemCount 5,
        // position 4 gives false even inside a card layout.
        if (itemCount - 1 == bindingAdapterPosition) {
            return false
        }
        if (itemView is COUICardListSelectedItemLayout) {
            // 只有卡片分组中位置类型为 1 或 2 的条目显示分割线
            val cardPosition =
                a_2.a(itemCount, bindingAdapterPosition)
            return cardPosition == 1 ||
                    cardPosition == 2
        }
        // Views that are not COUICardListSelectedItemLayout get true for every position except the
        // last.
        return true
    }

    override fun c(): Int {
        return spacingPx
    }

    override fun g(): Int {
        return spacingPx
    }

}
