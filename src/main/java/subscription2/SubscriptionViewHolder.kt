/*
 * ViewHolder for a signed subscription card. It implements COUIRecyclerView.c_2 by returning a
 * boolean for its adapter position from a() and fixed pixel sizes from c() and g().
 * createViewHolder inflates the card layout and passes in the list's item count, which a() needs
 * to recognise the last row.
 */
package subscription2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.ui.DisplayUtil

/**
 * 已签约卡片 ViewHolder
 */
class SubscriptionViewHolder private constructor(
    view: View,
    private val itemCount: Int,
) : RecyclerView.ViewHolder(view), COUIRecyclerView.c_2 {

    /**
     * Both sizes are converted from dp once per holder, using the application context: 84 dp for
     * g() and 32 dp for c().
     */
    private val rowHeight = DisplayUtil.dpToPx(AppContext.getRequiredContext(), 84f)

    private val topInset = DisplayUtil.dpToPx(AppContext.getRequiredContext(), 32f)

    override fun a(): Boolean {
        // The last position always returns false, whatever the view type.
        if (itemCount - 1 == bindingAdapterPosition) {
            return false
        }
        return if (itemView is COUICardListSelectedItemLayout) {
            val roundingMode: Int = com.coui.appcompat.cardlist.a_2.a(itemCount, bindingAdapterPosition)
            // For card layouts, only a value of 1 or 2 from a_2.a of count and position gives
            // true; any other view type always gives true.
            roundingMode == 1 || roundingMode == 2
        } else true
    }

    override fun c(): Int {
        return topInset
    }

    override fun g(): Int {
        return rowHeight
    }

    companion object {
        /**
         * 视图生成器
         */
        fun createViewHolder(
            parent: ViewGroup,
            count: Int,
        ): RecyclerView.ViewHolder {
            // attachToRoot is false because RecyclerView attaches the view itself.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.opay_ft_pay_subscription_opay_paysub_subscribe_signed_view, parent, false)
            return SubscriptionViewHolder(view, count)
        }
    }
}
