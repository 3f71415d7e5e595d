/*
 * Renders the subscription page's payment-method rows in a RecyclerView list, choosing each row's
 * layout from the item's menuCode via SubscriptionFunctionCodes. Lists arrive through ListAdapter
 * and are diffed by PaymentMethodDiffCallback. The one PaymentMethodAndManager and
 * MarketingTextResponse passed at construction are shared by every row, so description rows and
 * icon strips show the same account data whichever item they bind. Binding reads
 * SubscriptionViewModel.payText for the red dot and the night-mode state for icon choice. Clicks
 * on selectable rows are forwarded to onItemClickListener with the row's view type and item.
 */
package com.oplus.pay.subscription.ui.subscription.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.cardlist.a_2
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.biz.RedPointStatus
import com.oplus.pay.marketing.model.response.MarketingTextResponse
import com.oplus.pay.subscription.SubscriptionFunctionCodes
import com.oplus.pay.subscription.model.response.PaymentMethodAndManager
import com.oplus.pay.subscription.model.response.PaymentMethodAndManagerMenuItem
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import ralvinex.PaymentMethodDiffCallback
import subscription3.DescItemViewHolder
import subscription3.IconItemViewHolder
import subscription3.SpacerViewHolder
import app.util3.NightModeChecker
import app.widget.DebouncedClickListener

class SubOneAdapter(
    private val paymentMethodAndManager: PaymentMethodAndManager?,
    private val marketingTextResponse: MarketingTextResponse?,
    private val viewModel: SubscriptionViewModel,
    private val onItemClickListener: (type: Int, item: PaymentMethodAndManagerMenuItem) -> Unit
) : ListAdapter<PaymentMethodAndManagerMenuItem, RecyclerView.ViewHolder>(
    PaymentMethodDiffCallback() as DiffUtil.ItemCallback<PaymentMethodAndManagerMenuItem>
) {

    /**
     * Pixel edge of each square icon built by createIconView, converted from 16dp.
     */
    private val iconSize: Int
    /**
     * Pixel gap after each icon in the strip, converted from 2dp.
     */
    private val iconMarginEnd: Int

    /**
     * Both sizes are computed once, at construction, from the application context rather than from
     * a view's context.
     */
    init {
        iconMarginEnd = DisplayUtil.dpToPx(AppContext.getRequiredContext(), 2f)
        iconSize = DisplayUtil.dpToPx(AppContext.getRequiredContext(), 16f)
    }

    /**
     * A menuCode that is not a key of functionCodes yields 0. No constant below uses 0, so
     * onCreateViewHolder turns such items into spacer rows.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return SubscriptionFunctionCodes.functionCodes[item.menuCode] ?: 0
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Types 2, 3 and 4 share the description holder and differ only at bind time. Type 1 gets
        // the icon-title holder, and any other value gets a spacer.
        return when (viewType) {
            ITEM_VIEW_TYPE_TOP -> IconItemViewHolder.createViewHolder(parent, itemCount)
            ITEM_VIEW_TYPE_NORMAL_NORMAL,
            ITEM_VIEW_TYPE_SUB,
            ITEM_VIEW_TYPE_SUB__V1 -> DescItemViewHolder.createViewHolder(parent, itemCount)
            else -> SpacerViewHolder.createViewHolder(parent)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = getItem(position)
        // Type 2 calls bindPayItem without a type, so its red dot stays hidden and marketing tips
        // are skipped. Type 3 passes its own type to enable both. Unmapped types (0) bind no
        // content.
        when (holder.itemViewType) {
            ITEM_VIEW_TYPE_TOP -> bindTitleItem(holder.itemView, item)
            ITEM_VIEW_TYPE_SUB -> bindPayItem(holder.itemView, item, position)
            ITEM_VIEW_TYPE_SUB__V1 -> bindPayItem(
                holder.itemView,
                item,
                position,
                ITEM_VIEW_TYPE_SUB__V1
            )
            ITEM_VIEW_TYPE_NORMAL_NORMAL ->
                bindDescItem(holder.itemView, position)
        }

        a_2.d(
            holder.itemView,
            a_2.a(itemCount, position)
        )

        // Rows of type 1 and 4 get no listener here. Types 2, 3 and any unmapped type do. The
        // lambda reads holder.itemViewType when clicked but uses the item captured at this bind.
        if (holder.itemViewType != ITEM_VIEW_TYPE_TOP
            && holder.itemViewType != ITEM_VIEW_TYPE_NORMAL_NORMAL
        ) {
            holder.itemView.setOnClickListener(DebouncedClickListener(500L) {
                onItemClickListener.invoke(holder.itemViewType, item)
            })
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindTitleItem(view: View, item: PaymentMethodAndManagerMenuItem) {
        val title: TextView = view.findViewById(R.id.opay_paysub_sub_rv_item_icon_title)

        // A null title leaves whatever text the view already holds.
        item.title?.let {
            title.text = it
        }
    }

    /**
     * Fills the management row from the constructor's paymentMethodAndManager. The item is not
     * read, and position is used only for the divider.
     */
    private fun bindDescItem(view: View, position: Int) {
        val title: TextView = view.findViewById(R.id.opay_paysub_sub_rv_item_desc_title)
        val desc: TextView = view.findViewById(R.id.opay_paysub_sub_rv_item_desc_desc)
        val icon: ImageView = view.findViewById(R.id.opay_paysub_add_quick_pay_icon_img)
        val arrow: ImageView = view.findViewById(R.id.opay_paysub_arrow)
        val def: TextView = view.findViewById(R.id.opay_paysub_sub_default)
        val dividerLine: View? = view.findViewById(R.id.divider_line)
        // The divider is hidden only on the final row: with 5 items, position 4 hides it and
        // positions 0 to 3 show it.
        if (itemCount - 1 == position) {
            dividerLine?.visibility = View.GONE
        } else {
            dividerLine?.visibility = View.VISIBLE
        }
        val userLoginId = paymentMethodAndManager?.userLoginId
        val payTypeText = paymentMethodAndManager?.payType
        paymentMethodAndManager?.let {
            // If darkIcon is null or empty, the light icon is used in both modes. Otherwise night
            // mode loads darkIcon and day mode loads icon. A null chosen URL leaves the icon view
            // as it was.
            if (TextUtils.isEmpty(it.darkIcon)) {
                it.icon?.let { origIcon ->
                    icon.visibility = View.VISIBLE
                    ImageLoader.loadRoundedImage(icon, origIcon, 5)
                }
            } else {
                if (NightModeChecker.isNightMode(AppContext.getRequiredContext())) {
                    it.darkIcon?.let { darkIcon ->
                        icon.visibility = View.VISIBLE
                        ImageLoader.loadRoundedImage(icon, darkIcon, 5)
                    }
                } else {
                    it.icon?.let { origIcon ->
                        icon.visibility = View.VISIBLE
                        ImageLoader.loadRoundedImage(icon, origIcon, 5)
                    }
                }
            }
        }

        // A present payType becomes the title and hides the default label. When it is null, both
        // keep their inflated or recycled state.
        payTypeText?.let {
            title.text = it
            def.visibility = View.GONE
        }
        bindUserLoginId(userLoginId, desc)

        arrow.visibility = View.GONE
    }

    /**
     * type is null for plain rows (2) and ITEM_VIEW_TYPE_SUB__V1 for version-1 rows (3). Only the
     * latter shows the red dot and the marketing description.
     */
    private fun bindPayItem(
        view: View,
        item: PaymentMethodAndManagerMenuItem,
        position: Int,
        type: Int? = null
    ) {
        val title: TextView = view.findViewById(R.id.opay_paysub_sub_rv_item_desc_title)
        val desc: TextView = view.findViewById(R.id.opay_paysub_sub_rv_item_desc_desc)
        val icon: ImageView = view.findViewById(R.id.opay_paysub_add_quick_pay_icon_img)
        val redPoint: ImageView = view.findViewById(R.id.opay_sub_red_dot)
        val iconGroup: LinearLayout = view.findViewById(R.id.opay_paysub_sub_rv_item_desc_layout)

        val dividerLine: View? = view.findViewById(R.id.divider_line)
        if (itemCount - 1 == position) {
            dividerLine?.visibility = View.GONE
        } else {
            dividerLine?.visibility = View.VISIBLE
        }
        // Both conditions must hold: payText must equal RedPointStatus.SHOW.value and the type
        // must be 3. For example, a type 2 row hides the dot even when payText is SHOW.
        if (viewModel.payText.value == RedPointStatus.SHOW.value
            && type != null && type == ITEM_VIEW_TYPE_SUB__V1
        ) {
            redPoint.visibility = View.VISIBLE
        } else {
            redPoint.visibility = View.GONE
        }
        item.title?.let {
            title.text = it
        }

        if (type != null && type == ITEM_VIEW_TYPE_SUB__V1) {
            bindMarketingTips(desc)
        }

        icon.visibility = View.VISIBLE
        // The group is cleared first so a recycled row does not pile up icons from an earlier
        // bind.
        iconGroup.removeAllViews()
        // In night mode, a non-null payTypeDarkIconList wins, and the method returns before the
        // light list is read. A null dark list falls through to payTypeIconList.
        if (NightModeChecker.isNightMode(AppContext.getRequiredContext())) {
            paymentMethodAndManager?.payTypeDarkIconList?.let {
                iconGroup.visibility = View.VISIBLE
                for (data in it) {
                    // Null or empty URLs are skipped, so a list of only such entries leaves a
                    // visible but empty group.
                    data?.let { url ->
                        if (url.isNotEmpty()) {
                            val context: Context = iconGroup.context
                            iconGroup.addView(createIconView(context, url))
                        }
                    }
                }
                return
            }
        }
        // When payTypeIconList is null, the whole group is hidden.
        paymentMethodAndManager?.payTypeIconList?.let {
            iconGroup.visibility = View.VISIBLE
            for (data in it) {
                data?.let { url ->
                    if (url.isNotEmpty()) {
                        val context: Context = iconGroup.context
                        iconGroup.addView(createIconView(context, url))
                    }
                }
            }
        } ?: run { iconGroup.visibility = View.GONE }
    }

    /**
     * Builds one square icon of iconSize with iconMarginEnd after it, loaded with the same
     * rounded-image argument (5) used for row icons.
     */
    private fun createIconView(context: Context, url: String): ImageView {
        val iconView = ImageView(context)
        val layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)
        layoutParams.marginEnd = iconMarginEnd
        iconView.layoutParams = layoutParams
        ImageLoader.loadRoundedImage(iconView, url, 5)
        return iconView
    }

    /**
     * The description is shown only when tipsText.marketText is non-empty. A null response, null
     * tipsText or empty text hides it. The run block copies the text only to test it; the shown
     * text is read again from the response.
     */
    private fun bindMarketingTips(desc: TextView) {
        marketingTextResponse?.let {
            var marketingText: String?
            if (it.tipsText?.marketText.run {
                    marketingText = this
                    !marketingText.isNullOrEmpty()
                }
            ) {
                desc.visibility = View.VISIBLE
                desc.text = it.tipsText?.marketText
            } else {
                desc.visibility = View.GONE
            }
        } ?: run {
            desc.visibility = View.GONE
        }
    }

    private fun bindUserLoginId(
        userLoginId: String?,
        desc: TextView
    ) {
        // An id that is null or empty hides the description line instead of showing blank text.
        if (userLoginId.isNullOrEmpty()) {
            desc.visibility = View.GONE
        } else {
            desc.visibility = View.VISIBLE
            desc.text = userLoginId
        }
    }

    /**
     * These values are compared against what SubscriptionFunctionCodes.functionCodes returns, so
     * they must stay in step with that map.
     */
    companion object {
        // 顶部标题
        private const val ITEM_VIEW_TYPE_TOP = 1

        private const val ITEM_VIEW_TYPE_SUB = 2

        private const val ITEM_VIEW_TYPE_SUB__V1 = 3

        // 支付方式管理
        private const val ITEM_VIEW_TYPE_NORMAL_NORMAL = 4
    }
}
