/*
 * Shows coin transactions, one row per CoCoinInfo, with a title, time, balance and signed amount.
 * When no view is recycled, getView inflates a row and caches its views in a CoinDetailViewHolder
 * through the tag. It then binds the text, amount color, divider visibility and card background
 * for that position. In the China flavor each row is clickable: a tap uploads a tracking event and
 * opens RechargeDetailActivity with the row's fields and both extras. Text direction follows the
 * locale of the app context, not the Activity.
 */
package com.oplus.pay.subscription.ui.recharge.adapter

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.TextUtilsCompat
import app.analytics.PayEventParams
import app.widget.DebouncedClickListener
import com.coui.appcompat.cardlist.COUICardListHelper
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.RechargeInfoExtra
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.subscription.model.response.CoCoinInfo
import com.oplus.pay.subscription.ui.recharge.RechargeDetailActivity
import com.platform.usercenter.trace.rumtime.AutoTrace

internal class CoinPullDownRefreshAdapter(
    mContext: Activity,
    private val listData: ArrayList<CoCoinInfo>,
    private val menuExtra: MenuExtra?,
    private val subscriptionExtra: SubscriptionExtra?
) : BaseAdapter() {

    private val context = mContext
    private val inflater = LayoutInflater.from(mContext)

    /**
     * Right-to-left locales get END gravity with inherited text direction, and all other locales
     * get START gravity with forced left-to-right text.
     */
    private fun applyLayoutDirection(textView: TextView) {
        val platformAppContext = AppContext.getAppContext()
        // 1 is the right-to-left layout direction
        if (TextUtilsCompat.getLayoutDirectionFromLocale(platformAppContext.resources.configuration.locale) == 1) {
            textView.gravity = Gravity.END
            textView.textDirection = View.TEXT_DIRECTION_INHERIT
        } else {
            textView.gravity = Gravity.START
            textView.textDirection = View.TEXT_DIRECTION_LTR
        }
    }

    private fun setTextWithDirection(textView: TextView, text: String) {
        val locale = AppContext.getAppContext().resources.configuration.locale.language
        if (locale.contains("ug")) {
            // Prefix a left-to-right mark so the signed amount keeps its order
            textView.text = "\u200E$text"
            textView.gravity = Gravity.START
        } else {
            textView.text = text
        }
    }

    /**
     * Indexes straight into listData, so a position outside the list throws
     * IndexOutOfBoundsException.
     */
    fun getCoCoinInfo(i: Int): CoCoinInfo = listData[i]

    override fun getCount(): Int = listData.size

    override fun getItemId(i: Int): Long = i.toLong()

    override fun getItem(i: Int): Any = getCoCoinInfo(i)

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View? {
        val itemView: View?
        val holder: CoinDetailViewHolder?
        if (view == null) {
            val newView = inflater.inflate(
                R.layout.opay_ft_pay_subscription_opay_paysub_cocoin_detail_item,
                viewGroup, false
            )
            // Every lookup uses a safe call, so an id missing from the layout leaves that holder
            // field null, and the matching bind step below is skipped.
            holder = CoinDetailViewHolder(
                titleView = newView?.findViewById(R.id.opay_paysub_cocoin_title),
                detailTimeView = newView?.findViewById(R.id.opay_paysub_cocoin_detail_time),
                balanceView = newView?.findViewById(R.id.opay_paysub_cocoin_cocoin_balance),
                amountView = newView?.findViewById(R.id.opay_paysub_cocoin_detail_amount),
                detailLayout = newView?.findViewById(R.id.opay_paysub_cocoin_detail_item_layout),
                dividerView = newView?.findViewById(R.id.divider_line),
                view = newView?.findViewById(R.id.opay_paysub_cocoin_detail_layout)
            ).also { newView?.tag = it }
            itemView = newView
        } else {
            // A tag that is not a CoinDetailViewHolder gives a null holder, so every bind step is
            // skipped and the recycled view keeps its old content.
            holder = view.tag as? CoinDetailViewHolder
            itemView = view
        }

        val info = listData[i]

        holder?.getTitleView()?.let {
            it.text = info.productsName ?: ""
            applyLayoutDirection(it)
        }
        // Null fields are shown as empty strings, and a null balance is formatted into the tip
        // string as an empty value.
        holder?.getDetailTimeView()?.text = info.transactionTime ?: ""
        holder?.getBalanceView()?.text = AppContext.getAppContext().getString(
            R.string.opay_paysub_kebi_balance_tip, info.balanceTo ?: ""
        )

        holder?.getAmountView()?.let {
            setTextWithDirection(it, info.amount ?: "")
        }

        // Only amounts that start with "+" get the fixed parsed color. For example, "+20" uses it,
        // while "-5", "5" or null fall back to the theme color resource.
        val amountColor = if (info.amount?.startsWith("+") == true) {
            Color.parseColor("#DB382C")
        } else {
            ContextCompat.getColor(AppContext.getAppContext(), R.color.opay_lib_ui_ui_color_000000_ffffff)
        }
        holder?.getAmountView()?.setTextColor(amountColor)

        // Hides the divider under the last row only. For example, with count 3 the row at position
        // 2 gets GONE and rows 0 and 1 stay VISIBLE.
        holder?.getDividerView()?.visibility =
            if (i == count - 1) View.GONE else View.VISIBLE

        // Outside the China flavor no click listener is attached by this adapter.
        if (BizHelper.isFlavorChina()) {
            // The lambda captures info for this position, and setOnClickListener replaces any
            // earlier listener, so a rebound view opens the current row's details.
            holder?.getDetailLayout()?.setOnClickListener(DebouncedClickListener(500L) {
                // The event is sent with an empty first argument, the Activity's package name, and
                // the subscription token or an empty string when the token is missing.
                AutoTrace.get().upload(
                    PayEventParams.kebiDetailClick(
                        "",
                        context.packageName,
                        subscriptionExtra?.token.orEmpty()
                    )
                )
                RechargeDetailActivity.start(
                    context,
                    RechargeInfoExtra(
                        info.productsName,
                        info.amount,
                        info.balanceTo,
                        info.operateType,
                        info.serialNo,
                        info.transactionTime
                    ),
                    menuExtra,
                    subscriptionExtra
                )
            })
        }

        // The background depends on where position i sits among count rows, so the first, middle
        // and last cards can be drawn differently.
        COUICardListHelper.setItemCardBackground(
            itemView,
            COUICardListHelper.getPositionInGroup(count, i)
        )

        return itemView
    }
}
