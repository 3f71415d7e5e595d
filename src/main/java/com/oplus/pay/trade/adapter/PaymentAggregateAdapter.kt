/*
 * Drives a RecyclerView list of payment aggregates where each row is either a single selectable
 * method or a header that expands into up to three sub-method buttons, optionally followed by a
 * trailing "more methods" row. The adapter owns all selection state (selectedPosition,
 * selectedChannel, expandedPosition, collapsePosition). The view holders read and change that
 * state, then ask the adapter to rebind affected rows through notifyItemChanged. submitList picks
 * an initial selection from channelProvider or the first aggregate and reports it to the
 * SelectionListener in a posted callback, while taps report directly. Each report stores a
 * buildPaymentKey key in paymentKey so the same selection is not reported twice, and every tap
 * goes through waitForScrollAnimationAndExecute so it runs only once scrollingProvider returns
 * false.
 */
package com.oplus.pay.trade.adapter

import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout
import com.coui.appcompat.cardlist.a_2
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.channel.model.response.PaymentAggregate
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.safe.ui.CaptchaUtils
import animation.ExpandAnimations
import animation.HeightAnimator
import animation.PromotionBinder

/**
 * 支付聚合列表适配器
 */
class PaymentAggregateAdapter(
    private val compact: Boolean = false, // 是否使用紧凑模式
    private val selectionListener: SelectionListener? = null, // 支付方式选择监听器
    private val dataChangeListener: DataChangeListener? = null, // 更多支付方式点击监听器
    private val channelProvider: (() -> V2Channel?)? = null, // 提供偏好的支付方式
    private val scrollingProvider: (() -> Boolean)? = null // 检查是否正在滚动/执行动画
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for the aggregate rows, cleared and refilled in place by submitList. Adapter
     * positions 0 to size-1 map to it, and the optional "more" row sits at index size.
     */
    private var aggregates: MutableList<PaymentAggregate> = mutableListOf()

    // 当前各级别的选中状态
    private var selectedPosition: Int = -1          // 主选中（一级标签高亮）
    /**
     * Only one row is expanded at a time: toggleExpand and handleMainItemClick collapse the
     * previously expanded row before this changes.
     */
    private var expandedPosition: Int = -1          // 展开的具体项位置（允许展开但未选中子项）
    /**
     * Set by collapseExpandedItem while the height animation runs. bind also keeps the sub-item
     * container visible for this position, so a rebind in the middle of the animation does not
     * hide it. It is reset to -1 in the animation end callback, or at once when no holder is on
     * screen.
     */
    private var collapsePosition: Int = -1          // 正在收起的项位置（收起动画期间保持子项可见）

    // 缓存的选中的支付方式
    private var selectedChannel: V2Channel? = null

    /**
     * Set in onAttachedToRecyclerView and cleared on detach. It is used to post delayed checks,
     * look up view holders and reset the list height. While it is null,
     * waitForScrollAnimationAndExecute runs actions immediately.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * When true, getItemCount adds one extra row, which MorePaymentMethodsViewHolder renders.
     */
    private var hasMoreItems: Boolean = false // 是否有更多
    /**
     * Selection queued by setupSubItems when the selected sub-method has become disabled and
     * another one was picked. invokePendingCallback, posted from onBindViewHolder, reports it once
     * and clears it. toggleExpand clears it because it reports its own choice.
     */
    private var pendingCallback: Pair<PaymentAggregate, V2Channel?>? = null
    // 记录待执行的点击动作，用于检测ScrollView动画完成
    private var pendingAction: (() -> Unit)? = null
    /**
     * The latest delayed re-check posted by waitForScrollAnimationAndExecute. It is kept so the
     * next call can remove it from the RecyclerView's queue, leaving at most one check waiting.
     */
    private var pendingRunnable: Runnable? = null
    /**
     * Key of the last selection reported to the listener. submitList and invokePendingCallback
     * skip reporting when their key equals it, and the three click handlers overwrite it whenever
     * they report.
     */
    private var paymentKey: String? = null

    /**
     * Called when the trailing row is tapped, only after scrollingProvider reports that scrolling
     * has stopped.
     */
    interface DataChangeListener {
        fun onMorePaymentMethodsClick()
    }

    /**
     * Receives each selection change. channel can be null when the chosen aggregate has no pay
     * type, both from submitList and from a single-level row tap.
     */
    interface SelectionListener {
        fun onPaymentSelected(aggregate: PaymentAggregate, channel: V2Channel?)
    }

    /**
     * 等待ScrollView动画完成后执行回调
     * 如果ScrollView正在执行动画，延迟弹出选项；否则立即执行
     * 支持连续点击：每次点击都会取消之前的pending点击，只保留最后一次
     */
    private fun waitForScrollAnimationAndExecute(action: () -> Unit) {
        // With no attached RecyclerView there is nothing to post to, so the action runs at once
        // instead of being dropped.
        val rv = recyclerView
        if (rv == null) {
            PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "waitForScrollAnimationAndExecute: RecyclerView未附加，直接执行")
            action()
            return
        }

        // 判断ScrollView是否正在执行动画
        val isScrolling = scrollingProvider?.invoke() ?: false

        // 如果ScrollView正在执行动画，延迟弹出选项（放入消息队列）
        if (isScrolling) {
            // A null scrollingProvider counts as not scrolling. While it returns true, the action
            // is re-checked every 50 ms. Each check calls this method again, so it keeps polling
            // until the provider returns false and then runs the action.
            PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "waitForScrollAnimationAndExecute: ScrollView正在执行动画，取消之前的pending点击，保存当前点击为pending")

            // 取消之前的pending点击（连续点击只处理最后一次）
            pendingRunnable?.let {
                // Removing the earlier runnable collapses a burst of taps during a scroll into
                // one. For example, taps A then B 20 ms apart leave only B's check queued, so only
                // B's action runs.
                rv.removeCallbacks(it)
                PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "waitForScrollAnimationAndExecute: 已取消之前的pending点击")
            }

            // 保存当前的action为新的pending任务（覆盖之前的）
            pendingAction = action

            // 延迟检查ScrollView状态（放入主线程消息队列，在50ms后执行）
            val runnable = object : Runnable {
                // Second guard for a runnable that was not removed: it re-enters only if it is
                // still the latest pending runnable or carries the latest pending action.
                override fun run() {
                    // 检查这个runnable是否还是最新的pending任务
                    if (pendingRunnable == this || pendingAction == action) {
                        PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "waitForScrollAnimationAndExecute: 执行延迟检查")
                        // Re-entering reads the scrolling state again. If scrolling is still in
                        // progress, this posts a new runnable and replaces pendingRunnable.
                        waitForScrollAnimationAndExecute(action)
                    } else {
                        PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "waitForScrollAnimationAndExecute: 此runnable已被取消，不执行")
                    }
                }
            }

            pendingRunnable = runnable
            // Posting to the view keeps the re-check on the main thread, where the adapter state
            // is touched.
            rv.postDelayed(runnable, 50)
        } else {
            PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "waitForScrollAnimationAndExecute: ScrollView动画已结束，立即执行点击")
            // ScrollView动画完成，立即执行
            pendingAction = null
            // Both fields are cleared before the action runs, so any older runnable still queued
            // sees itself as stale and does nothing.
            pendingRunnable = null
            action()
        }
    }

    /**
     * 收起指定位置的展开项：有对应ViewHolder时执行收起动画，动画结束后再刷新该项
     */
    private fun collapseExpandedItem(position: Int) {
        // -1 means nothing is expanded, so there is nothing to collapse.
        if (position == -1) return

        // collapsePosition is set before any rebind so bind keeps this row's sub-items visible
        // during the animation. expandedPosition is cleared at once, so the rest of the adapter
        // already treats the row as collapsed.
        collapsePosition = position
        val rv = recyclerView
        expandedPosition = -1
        // 恢复RecyclerView为自适应高度
        if (rv != null && rv.layoutParams.height >= 0) {
            // A height of 0 or more is an explicit pixel size, because MATCH_PARENT and
            // WRAP_CONTENT are negative constants. It is reset to WRAP_CONTENT so the list can
            // shrink as the row collapses.
            val layoutParams = rv.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            rv.layoutParams = layoutParams
            rv.requestLayout()
        }

        // The row may be off screen. In that case there is no holder to animate, and the row is
        // only rebound in its collapsed form.
        val holder = rv?.findViewHolderForAdapterPosition(position) as? PaymentAggregateViewHolder
        if (holder != null) {
            // Marking the holder non-recyclable stops RecyclerView from reusing it for another
            // position before the animation ends. The end callback restores recyclability, clears
            // collapsePosition and only then rebinds, so bind sees the row as fully collapsed and
            // hides the container.
            holder.setIsRecyclable(false)
            holder.collapseSubItems {
                collapsePosition = -1
                holder.setIsRecyclable(true)
                notifyItemChanged(position)
            }
        } else {
            // Without a holder, collapsePosition is cleared before the rebind so bind hides the
            // sub-items immediately.
            collapsePosition = -1
            notifyItemChanged(position)
        }
    }

    /**
     * 构建聚合方的标识符
     * 依次使用聚合方Code、聚合方名称、子项签名，都为空时使用position
     */
    private fun buildAggregateId(aggregate: PaymentAggregate, position: Int): String {
        // takeIf turns an empty list into null so it falls through to the position fallback.
        // Example: with aggregateCode and aggregateName both null and pay types (c1,t1,s1) and
        // (c2,t2,s2), the result is c1_t1_s1#c2_t2_s2. With no pay types at position 3, it is
        // position_3.
        val payTypeCodes = aggregate.payTypeList?.takeIf { it.isNotEmpty() }
            ?.joinToString("#") { "${it.paymentCode}_${it.paymentType}_${it.paymentScene}" }
        return (aggregate.aggregateCode ?: aggregate.aggregateName ?: payTypeCodes ?: "position_$position")
    }

    /**
     * 构建支付方式的唯一key（聚合方Code+渠道Code+类型+场景+禁用状态）
     * 用于短时间内防止重复回调
     */
    private fun buildPaymentKey(
        aggregate: PaymentAggregate?,
        payType: V2Channel?
    ): String {
        // Null parts become empty strings, and a null pay type's disable becomes false. Example:
        // aggregateCode A and an enabled pay type with code X, type 1 and scene S give
        // A_X_1_S_false. Because disable is part of the key, the same method switching between
        // enabled and disabled produces a different key and is reported again.
        return buildString {
            // 聚合方Code + payTypeCode + type + scene
            append(aggregate?.aggregateCode ?: "")
            append("_")
            append(payType?.paymentCode ?: "")
            append("_")
            append(payType?.paymentType ?: "")
            append("_")
            append(payType?.paymentScene ?: "")
            append("_")
            append(payType?.disable ?: false)

            // 如果payTypeCode为bankplatform，追加银行卡号
            if (payType?.paymentCode == "bankplatform") {
                // Only for bankplatform, the card number is appended so two cards of that channel
                // in the same aggregate produce different keys.
                append("_")
                append(payType.bankCardInfo?.cardNo ?: "")
            }
        }
    }

    /**
     * 提交新的聚合列表数据
     * @param list 新的聚合列表数据
     * @param showLoadMore 是否显示"查看更多"按钮
     */
    fun submitList(list: List<PaymentAggregate>?, showLoadMore: Boolean) {
        // Read before the list changes so the notify calls below can compare old and new counts.
        // Both counts include the "more" row.
        val oldItemCount = itemCount

        aggregates.clear()
        // A null or empty list empties the adapter. The selection block below is then skipped, so
        // the selection fields keep their previous values and no callback is posted.
        if (list != null) aggregates.addAll(list)
        hasMoreItems = showLoadMore

        var pendingAggregate: PaymentAggregate? = null
        var pendingPayType: V2Channel? = null

        if (aggregates.isNotEmpty()) {
            // Selection step one: search every aggregate for the provider's preferred channel by
            // code, type and scene. The match must be enabled, and for bankplatform the card
            // number must also match. A disabled preference is not searched for at all.
            val preferredPayType = channelProvider?.invoke()

            var matchedAggregate: PaymentAggregate? = null
            var matchedPayType: V2Channel? = null

            var newPosition = -1
            if (preferredPayType != null && !preferredPayType.disable) {
                aggregates.forEachIndexed { index, aggregate ->
                    val payType = aggregate.payTypeList?.find {
                        it.paymentCode == preferredPayType.paymentCode &&
                        it.paymentType == preferredPayType.paymentType &&
                        it.paymentScene == preferredPayType.paymentScene &&
                        !it.disable &&
                        (it.paymentCode != "bankplatform" ||
                            it.bankCardInfo?.cardNo == preferredPayType.bankCardInfo?.cardNo)
                    }
                    // The loop does not stop at a match, so when several aggregates contain the
                    // preferred channel, the last one wins.
                    if (payType != null) {
                        matchedAggregate = aggregate
                        matchedPayType = payType
                        newPosition = index
                    }
                }
            }

            // Selection step two, the fallback, uses the first aggregate. With fewer than two pay
            // types, its first entry (or null) is taken even if disabled. Otherwise the list is
            // stably sorted with enabled entries first and the first one is chosen, so [disabled
            // P, enabled Q, enabled R] picks Q.
            if (matchedAggregate == null) {
                matchedAggregate = aggregates[0]
                val payTypes = matchedAggregate?.payTypeList
                matchedPayType = if (payTypes.isNullOrEmpty() || payTypes.size < 2) {
                    matchedAggregate?.payTypeList?.firstOrNull()
                } else {
                    payTypes.sortedWith(AggregateDisableComparator()).let { sorted ->
                        sorted.firstOrNull { !it.disable } ?: sorted.firstOrNull()
                    }
                }
                newPosition = 0
            }

            selectedPosition = newPosition
            selectedChannel = matchedPayType

            val payTypes = matchedAggregate?.payTypeList
            // Multi-level aggregates, with two or more pay types, start expanded on the selected
            // row. Single-level ones leave nothing expanded. The previous expandedPosition is
            // overwritten without a collapse animation, because every row is being rebound anyway.
            expandedPosition = if (!payTypes.isNullOrEmpty() && payTypes.size >= 2) {
                selectedPosition
            } else {
                -1
            }

            // Captured here so the posted callback reports the values chosen by this submit, even
            // if the fields change before it runs.
            pendingAggregate = matchedAggregate
            pendingPayType = matchedPayType
        }

        val newItemCount = itemCount
        // 根据项目数量变化类型执行对应的通知方法
        when {
            // With the count unchanged, all rows are rebound as changes. No inserts or removals
            // are announced.
            oldItemCount == newItemCount -> {
                // 数量相同：使用范围通知以实现更精细的更新，避免全列表刷新
                if (newItemCount > 0) {
                    notifyItemRangeChanged(0, newItemCount)
                }
            }

            // Shrink example: going from 5 rows to 3 gives changed(0, 3) then removed(3, 2).
            oldItemCount > newItemCount -> {
                // 数量减少：先更新剩余项，再删除多余项
                if (newItemCount > 0) {
                    notifyItemRangeChanged(0, newItemCount)
                }
                notifyItemRangeRemoved(newItemCount, oldItemCount - newItemCount)
            }

            else -> {
                // 数量增加：先更新现有项，再插入新项
                if (oldItemCount > 0) {
                    notifyItemRangeChanged(0, oldItemCount)
                }
                // Grow example: going from 2 rows to 4 gives changed(0, 2) then inserted(2, 2).
                notifyItemRangeInserted(oldItemCount, newItemCount - oldItemCount)
            }
        }

        // 数据提交且 pendingAggregate/pendingPayType已就绪，post到主线程触发回调
        pendingAggregate?.let { aggregate ->
            val key = buildPaymentKey(aggregate, pendingPayType)
            // The report is skipped when the key equals the last one reported. A resubmitted list
            // whose chosen selection is unchanged therefore does not notify the listener again.
            if (key == paymentKey) {
                PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "submitList: 跳过重复回调，paymentKey=$key")
            } else {
                paymentKey = key
                // paymentKey is updated immediately, but the report is posted to a later
                // main-thread message, after the notify calls above have been issued.
                recyclerView?.post {
                    PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "submitList: 触发回调，paymentKey=$key")
                    selectionListener?.onPaymentSelected(aggregate, pendingPayType)
                }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // This stored reference is what waitForScrollAnimationAndExecute, collapseExpandedItem and
        // submitList use. Before attachment they see null.
        this.recyclerView = recyclerView
        RecyclerAnimationHelper.disableChangeAnimations(recyclerView)
    }

    /**
     * Example: 4 aggregates with hasMoreItems set give 5 rows, and the "more" row is at index 4.
     */
    override fun getItemCount(): Int = aggregates.size + if (hasMoreItems) 1 else 0

    override fun getItemViewType(position: Int): Int {
        // Only the index equal to aggregates.size can be the "more" row, and only while
        // hasMoreItems is true.
        return if (hasMoreItems && position == aggregates.size) {
            VIEW_TYPE_MORE_BUTTON
        } else {
            VIEW_TYPE_PAYMENT_AGGREGATE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the two constants throws. getItemViewType only ever returns
        // those two.
        return when (viewType) {
            VIEW_TYPE_PAYMENT_AGGREGATE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.opay_ft_trade_center_item_payment_aggregate, parent, false)
                PaymentAggregateViewHolder(view)
            }

            VIEW_TYPE_MORE_BUTTON -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.opay_ft_trade_center_item_more_payment_methods, parent, false)
                MorePaymentMethodsViewHolder(view)
            }

            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {
            is PaymentAggregateViewHolder -> {
                // position is within aggregates here, because only non-"more" positions get this
                // holder type.
                val aggregate = aggregates[position]
                val payTypes = aggregate.payTypeList
                payTypes?.forEachIndexed { index, pt ->
                    PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "  [$index] ${pt.paymentName} - disable=${pt.disable}")
                }
                holder.bind(aggregate, position)
                a_2.d(
                    holder.getMainItemLayout(),
                    a_2.a(itemCount, position)
                )

                // 在 onBindViewHolder 末尾调用 pendingCallback 回调
                holder.itemView.post {
                    // Posted rather than called, so it runs after bind has finished. bind may have
                    // queued pendingCallback through setupSubItems. Every bound row posts this
                    // call, but only the first run finds a queued value, because it clears the
                    // field.
                    invokePendingCallback()
                }
            }

            is MorePaymentMethodsViewHolder -> {
                // The "more" row only refreshes its background on bind. Its click listener is set
                // once in its init block.
                holder.updateItemBackground(position)
            }
        }
    }

    /**
     * 调用待处理的回调函数
     */
    private fun invokePendingCallback() {
        // The value is read and cleared before the key check, so each queued selection is
        // considered exactly once, however many posted calls arrive.
        pendingCallback?.let { (aggregate, payType) ->
            pendingCallback = null // 清空pending回调
            val key = buildPaymentKey(aggregate, payType)
            if (key == paymentKey) {
                PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "onBindViewHolder: 跳过重复回调，paymentKey=$key")
            } else {
                paymentKey = key
                PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "onBindViewHolder: 触发pendingCallback，paymentKey=$key")
                selectionListener?.onPaymentSelected(aggregate, payType)
            }
        }
    }

    /**
     * 主支付方式ViewHolder
     */
    inner class PaymentAggregateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        COUIRecyclerView.c_2 {

        // 子项切换时主项促销文本动画是否正在进行
        private var animating: Boolean = false

        /**
         * Returned by g(): 72 dp in compact mode, 84 dp otherwise, converted with the application
         * context when the holder is created.
         */
        private val itemHeight: Int = DisplayUtil.dpToPx(AppContext.getRequiredContext(), if (compact) 72f else 84f)
        /**
         * Returned by c(): 32 dp.
         */
        private val bottomSpace: Int = DisplayUtil.dpToPx(AppContext.getRequiredContext(), 32f)
        // 主项布局
        private val mainItemLayout: COUICardListSelectedItemLayout =
            itemView.findViewById(R.id.ll_main_item)
        private val paymentIcon: ImageView = itemView.findViewById(R.id.iv_payment_icon)
        private val paymentName: TextView =
            itemView.findViewById(R.id.tv_payment_name)
        private val paymentTag: TextView =
            itemView.findViewById(R.id.tv_payment_tag)

        private val defaultPaymentTag: TextView =
            itemView.findViewById(R.id.tv_default_payment_tag)
        private val mainPromotion: TextView =
            itemView.findViewById(R.id.tv_main_promotion)
        /**
         * Check mark for the row. bind sets it from selectedPosition, and toggleExpand forces it
         * on directly.
         */
        private val paymentChoice: CheckedTextView =
            itemView.findViewById(R.id.cb_payment_choice)

        // 选项组布局
        private val subItemsContainer: LinearLayout =
            itemView.findViewById(R.id.ll_sub_items_container)
        /**
         * The three sub-method buttons are filled in list order by setupSubItems, and unused ones
         * are hidden.
         */
        private val normalPayButton: LinearLayout =
            itemView.findViewById(R.id.ll_normal_pay_btn)
        private val quickPayButton: LinearLayout =
            itemView.findViewById(R.id.ll_quick_pay_btn)
        private val scanPayButton: LinearLayout =
            itemView.findViewById(R.id.ll_scan_pay_btn)


        private val normalPayText: TextView =
            itemView.findViewById(R.id.tv_normal_pay_btn)
        private val quickPayText: TextView =
            itemView.findViewById(R.id.tv_quick_pay_btn)
        private val scanPayText: TextView =
            itemView.findViewById(R.id.tv_scan_pay_btn)

        private val normalPayPromotion: TextView =
            itemView.findViewById(R.id.tv_normal_pay_promotion)
        private val quickPayPromotion: TextView =
            itemView.findViewById(R.id.tv_quick_pay_promotion)
        private val scanPayPromotion: TextView =
            itemView.findViewById(R.id.tv_scan_pay_promotion)


        /**
         * Both touch listeners return false, so touch events still reach the views' own click
         * handling.
         */
        init {
            // 子项容器的触摸处理
            subItemsContainer.setOnTouchListener { v, event ->
                onSubItemsTouch(v, event)
            }

            // 主项布局的触摸处理
            mainItemLayout.setOnTouchListener { v, event ->
                onMainItemTouch(v, event)
            }
        }

        /**
         * 主项布局触摸事件处理：不消费事件
         */
        private fun onMainItemTouch(
            @Suppress("UNUSED_PARAMETER") view: View,
            @Suppress("UNUSED_PARAMETER") event: MotionEvent
        ): Boolean {
            return false
        }

        /**
         * 子项容器触摸事件处理：不消费事件
         */
        private fun onSubItemsTouch(
            @Suppress("UNUSED_PARAMETER") view: View,
            @Suppress("UNUSED_PARAMETER") event: MotionEvent
        ): Boolean {
            return false
        }

        /**
         * 检查是否运行在特定的横屏兼容性设备上 (SDK 26/27 且宽>高)
         */
        private fun isLandscapeLegacyDevice(): Boolean {
            // Matches only API 26 and 27 (O and O_MR1) with the display wider than tall. Portrait
            // on those versions and every other version return false.
            val sdkInt = Build.VERSION.SDK_INT
            val dm = itemView.context.resources.displayMetrics
            return (sdkInt == Build.VERSION_CODES.O || sdkInt == Build.VERSION_CODES.O_MR1) && dm.widthPixels > dm.heightPixels
        }

        /**
         * 检查是否为宽屏设备（宽 >= 1800、高 <= 1000 且 DPI = 440）
         */
        private fun isWideScreen(): Boolean {
            val dm = itemView.context.resources.displayMetrics
            val screenWidth = dm.widthPixels
            val screenHeight = dm.heightPixels
            val densityDpi = dm.densityDpi

            PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "屏幕检测: screenWidth=$screenWidth, screenHeight=$screenHeight, densityDpi=$densityDpi")

            // All three conditions must hold. For example, 2000x900 at 440 dpi qualifies, but the
            // same size at 420 dpi does not.
            return screenWidth >= 1800 && screenHeight <= 1000 && densityDpi == 440
        }

        /**
         * 设置主项的正常/禁用视觉状态
         */
        private fun setEnabledState(disable: Boolean) {
            val context = AppContext.getRequiredContext()
            // Disabled rows get the quaternary label color on the name and promotion, 30% opacity
            // tags, and a disabled, non-clickable layout. Enabled rows restore the primary and
            // secondary colors and full opacity. Both branches set every property, so a recycled
            // holder never keeps the other row's state.
            if (disable) {
                mainItemLayout.isEnabled = false
                mainItemLayout.isClickable = false
                paymentName.setTextColor(ContextCompat.getColor(context, R.color.coui_color_label_quaternary))
                mainPromotion.setTextColor(ContextCompat.getColor(context, R.color.coui_color_label_quaternary))
                paymentChoice.isEnabled = false
                paymentTag.alpha = 0.3f
                defaultPaymentTag.alpha = 0.3f
            } else {
                mainItemLayout.isEnabled = true
                mainItemLayout.isClickable = true
                paymentName.setTextColor(ContextCompat.getColor(context, R.color.coui_color_label_primary))
                mainPromotion.setTextColor(ContextCompat.getColor(context, R.color.coui_color_label_secondary))
                paymentChoice.isEnabled = true
                paymentTag.alpha = 1f
                defaultPaymentTag.alpha = 1f
            }
        }

        /**
         * 设置子项按钮的可点击/禁用状态
         */
        private fun setButtonEnabled(
            button: LinearLayout,
            text: TextView,
            promotion: TextView,
            disable: Boolean
        ) {
            // The text and promotion views are disabled along with the button so their
            // state-dependent styling follows it. Call order matters in setupSubItems:
            // setOnClickListener makes a view clickable again, so this has to run after it.
            if (disable) {
                button.isEnabled = false
                button.isClickable = false
                text.isEnabled = false
                promotion.isEnabled = false
            } else {
                button.isEnabled = true
                button.isClickable = true
                text.isEnabled = true
                promotion.isEnabled = true
            }
        }

        /**
         * 展开子项：填充支付方式列表并触发子项动画
         */
        private fun setupSubItems(aggregate: PaymentAggregate, payTypes: List<V2Channel>, position: Int) {

            // 初始化时隐藏所有按钮
            normalPayButton.visibility = View.GONE
            // All three start hidden, so buttons left over from a previously bound row with more
            // pay types do not stay visible.
            quickPayButton.visibility = View.GONE
            scanPayButton.visibility = View.GONE

            // 检查是否需要重新选择可用的子项 - 说明当前选中的支付方式已被置灰
            if (selectedPosition == position && selectedChannel != null) {

                // Only for the selected row: find the selected channel here by code, type and
                // scene. If it is now disabled, switch to the first enabled pay type in list order
                // and queue it in pendingCallback for invokePendingCallback to report. If none is
                // enabled, the disabled channel stays selected and nothing is queued.
                val disabledSelectedPayType = payTypes.find {
                    it.paymentCode == selectedChannel?.paymentCode &&
                    it.paymentType == selectedChannel?.paymentType &&
                    it.paymentScene == selectedChannel?.paymentScene
                }

                if(disabledSelectedPayType?.disable == true){
                    val firstEnabledPayType = payTypes.find { !it.disable }

                    if (firstEnabledPayType != null) {
                        selectedChannel = firstEnabledPayType
                        PayLogUtil.logInfoWithTag("PaymentAggregateAdapter", "setupSubItems: 当前选中的子项已置灰，重新选择第一个可用子?- ${firstEnabledPayType.paymentName}")
                        pendingCallback = Pair(aggregate, firstEnabledPayType)
                    } else {
                        PayLogUtil.logInfoWithTag("PaymentAggregateAdapter", "setupSubItems: 所有子项都已置灰，保持当前选中")
                    }
                }
            }

            // 绑定配置：每个子项对应的布局组件
            val bindings = listOf(
                Triple(
                    normalPayButton,
                    normalPayText,
                    normalPayPromotion
                ),
                Triple(
                    quickPayButton,
                    quickPayText,
                    quickPayPromotion
                ),
                Triple(
                    scanPayButton,
                    scanPayText,
                    scanPayPromotion
                )
            )
            // Checked over every pay type, including any beyond the third, and the same flag is
            // passed to each visible card's expand animation.
            val hasPromotion = payTypes.any { !it.promotionPrompt.isNullOrEmpty() }
            val visibleCards = mutableListOf<LinearLayout>()
            // 更新子项内容
            payTypes.forEachIndexed { index, payType ->
                PayLogUtil.logInfoWithTag("PaymentAggregateAdapter", "  子项[${index}] ${payType.paymentName} - disable=${payType.disable}")

                // Pay types past the third have no button and are skipped, so at most three cards
                // become visible.
                if (index < bindings.size) {
                    val (button, text, promotion) = bindings[index]
                    val paymentName = payType.paymentName

                    // 显示子项并设置基础属性
                    button.visibility = View.VISIBLE
                    text.text = paymentName
                    visibleCards.add(button)

                    // 简单判断是否为当前选中项
                    val isSelected = (selectedPosition == position &&
                            selectedChannel?.paymentType == payType.paymentType &&
                            selectedChannel?.paymentScene == payType.paymentScene)

                    // 设置促销信息
                    if (payType.promotionPrompt.isNullOrEmpty()) {
                        // An empty prompt clears and hides the promotion view. The other branch
                        // sets the text but does not change visibility itself.
                        promotion.text = ""
                        promotion.visibility = View.GONE
                    } else {
                        promotion.text = payType.promotionPrompt
                        ExpandAnimations.updateText(promotion)
                    }

                    // isSelected matches selectedChannel on paymentType and paymentScene only, not
                    // paymentCode. It drives both the promotion's and the button's selected state.
                    promotion.isSelected = isSelected
                    // The listener captures this bind's payType and position, and each rebind
                    // replaces it.
                    button.setOnClickListener {
                        handleSubItemOnClick(payType, aggregate, position, it)
                    }
                    // setButtonEnabled runs after setOnClickListener, which set the button
                    // clickable. For disabled pay types, this later call turns clickability back
                    // off.
                    button.isSelected = isSelected

                    // 应用可用状态
                    setButtonEnabled(button, text, promotion, payType.disable)
                }
            }

            // 应用展开动画
            visibleCards.forEach { card ->
                ExpandAnimations.toggleExpanded(card, hasPromotion)
            }

            // 根据设备调整子项宽度
            applyFixedSubItemWidth(visibleCards)
        }

        /**
         * 横屏兼容性设备上将子项按钮设置为固定宽度
         */
        private fun applyLegacyLandscapeWidth(visibleCards: List<LinearLayout>) {
            // With fewer than three visible buttons, the cards keep their layout widths.
            if (visibleCards.size < 3) return

            // doOnLayout runs at once if the row is already laid out with no pending layout,
            // otherwise after the next layout. Each card then gets exactly 75 dp, with its minimum
            // width dropped to 0 so the minimum cannot widen it.
            itemView.doOnLayout {
                val targetWidth = DisplayUtil.dpToPx(itemView.context, 75f)
                visibleCards.forEachIndexed { _, card ->
                    val oldWidth = card.layoutParams.width
                    val oldMinWidth = card.minimumWidth
                    val params = card.layoutParams
                    params.width = targetWidth
                    card.minimumWidth = 0
                    card.layoutParams = params
                }
            }
        }

        /**
         * 根据设备类型调整子项按钮宽度：宽屏设备上按可用宽度平分
         */
        private fun applyFixedSubItemWidth(visibleCards: List<LinearLayout>) {
            // Legacy landscape devices take the fixed 75 dp path and skip the wide-screen check
            // entirely.
            if (isLandscapeLegacyDevice()) {
                applyLegacyLandscapeWidth(visibleCards)
                return
            }
            if (!isWideScreen()) return

            if (visibleCards.size < 3) {
                PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "可见子项数量 < 3，跳过屏幕适配")
                return
            }
            PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "屏幕适配开始（Find N3），可见子项数量: ${visibleCards.size}")

            // Worked example, assuming 8 dp converts to 22 px: itemWidth 1000 and paddingStart 40
            // give an available width of 1000-40-22-22 = 916. Three cards with two 22 px gaps get
            // (916-44)/3 = 290 by integer division, which totals 914 and leaves 2 px unused.
            itemView.doOnLayout {
                val context = itemView.context
                val itemWidth = itemView.measuredWidth
                val containerPaddingStart = subItemsContainer.paddingStart
                val rightMargin = DisplayUtil.dpToPx(context, 8f)
                val safetyMargin = DisplayUtil.dpToPx(context, 8f)
                PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "容器尺寸: itemWidth=$itemWidth, containerPaddingStart=$containerPaddingStart, rightMargin=$rightMargin, safetyMargin=$safetyMargin")
                val availableWidth = itemWidth - containerPaddingStart - rightMargin - safetyMargin
                val visibleCount = visibleCards.size
                if (visibleCount == 0) {
                    PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "可见子项数量为0，跳过适配")
                } else {
                    val itemSpacing = DisplayUtil.dpToPx(context, 8f)
                    val totalSpacing = (visibleCount - 1) * itemSpacing
                    val targetWidth = (availableWidth - totalSpacing) / visibleCount
                    PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "宽度计算: availableWidth=$availableWidth, visibleCount=$visibleCount, itemSpacing=$itemSpacing, totalSpacing=$totalSpacing, targetWidth=$targetWidth")
                    visibleCards.forEachIndexed { index, card ->
                        val oldWidth = card.layoutParams.width
                        val oldMinWidth = card.minimumWidth
                        val params = card.layoutParams
                        params.width = targetWidth
                        // minimumWidth is cleared because a larger minimum would override the
                        // computed width.
                        card.minimumWidth = 0
                        card.layoutParams = params
                        PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "子项[$index] 宽度调整: oldWidth=$oldWidth, oldMinWidth=$oldMinWidth, newWidth=$targetWidth, newMinWidth=0")
                    }
                    val totalWidth = targetWidth * visibleCount + totalSpacing
                    PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "总宽度验证: totalWidth=$totalWidth, availableWidth=$availableWidth, 剩余空间=${availableWidth - totalWidth}")
                }
            }
        }

        private fun handleSubItemOnClick(
            payType: V2Channel,
            aggregate: PaymentAggregate,
            position: Int,
            v: View
        ) {
            //region 业务逻辑
            if (!payType.disable) {
                // Disabled pay types skip both this and the action. Enabled ones ask the parent
                // chain not to intercept touch events before the action is queued.
                v.parent?.requestDisallowInterceptTouchEvent(true)

                // 使用动画完成监听器，等ScrollView动画完成后再执行逻辑
                waitForScrollAnimationAndExecute {
                    // Runs only after scrolling stops, with the aggregate, pay type and position
                    // captured when the row was bound.
                    handleSubItemClick(aggregate, payType, position)
                }
            }
            //endregion 业务逻辑
        }

        /**
         * 切换指定项的展开状态：若已经展开则忽略，否则收起之前的展开项并展开当前
         */
        private fun toggleExpand(position: Int) {
            // Whether the promotion line had text is captured before setupSubItems and the notify
            // calls below run.
            val hadPromotionText = !mainPromotion.text.isNullOrEmpty()
            val previousExpanded = expandedPosition
            // Tapping a header that is already expanded does nothing, so a row never collapses
            // itself from here.
            if (previousExpanded == position) return

            // 如果存在其它展开项，先触发收起逻辑
            if (previousExpanded != -1) {
                // collapseExpandedItem rebinds that row when its animation ends, which is why the
                // refresh further down excludes it.
                collapseExpandedItem(previousExpanded)
            }

            val previousPosition = selectedPosition
            // 选中当前项并展开
            selectedPosition = position
            val aggregate = aggregates[position]
            val payTypes = aggregate.payTypeList
            if (!payTypes.isNullOrEmpty()) {
                // Choosing the sub-method: keep the current channel if this aggregate has an
                // enabled one with the same code, type and scene. Otherwise take the first enabled
                // entry after a stable enabled-first sort, and failing that the first entry.
                // Example: the current channel belongs to another aggregate and this one has
                // [disabled D, enabled E], so E is chosen.
                val sortedPayTypes = payTypes.sortedWith(PayTypeDisableComparator())
                val previous = selectedChannel
                val preferred = previous?.let {
                    sortedPayTypes.find { candidate ->
                        candidate.paymentCode == it.paymentCode && candidate.paymentType == it.paymentType && candidate.paymentScene == it.paymentScene
                    }
                }
                selectedChannel = when {
                    preferred != null && !preferred.disable -> preferred
                    else -> sortedPayTypes.firstOrNull { !it.disable } ?: sortedPayTypes.firstOrNull()
                }
            }
            // This row is updated directly rather than rebound, so its expand animation runs on
            // the views already on screen.
            paymentChoice.isChecked = true

            // 填充并显示子项容器
            aggregate.payTypeList?.let { payTypeList ->
                setupSubItems(aggregate, payTypeList, position)
            }

            // 仅在选中项发生切换时刷新上一项
            if (previousPosition != -1 && previousPosition != position && previousPosition != previousExpanded) {
                // Skips -1, the row itself, and the previously expanded row, which
                // collapseExpandedItem already refreshes.
                notifyItemChanged(previousPosition)
            }

            // If the promotion line had text before the click, the text it holds now is passed on.
            // Otherwise null is passed.
            val bankText = if (hadPromotionText) mainPromotion.text.toString() else null
            PromotionBinder.bindPromotion(itemView, mainPromotion, bankText)

            // Three cases follow. If the container is laid out with a width, expand now. If it is
            // not laid out or a layout is pending, expand once after the next layout through
            // OneShotLayoutListener. If it is laid out with zero width and no pending layout,
            // expand now.
            subItemsContainer.let { container ->
                if (container.isLaidOut && container.width > 0) {
                    // Already laid out, fire now
                    HeightAnimator.expand(container)
                } else if (!container.isLaidOut || container.isLayoutRequested) {
                    // Not yet laid out; wait for the layout pass to complete
                    container.addOnLayoutChangeListener(
                        OneShotLayoutListener {
                            HeightAnimator.expand(container)
                        }
                    )
                } else {
                    // Layout is stale; fire now
                    HeightAnimator.expand(container)
                }
            }

            // 更新展开位置
            expandedPosition = position

            // 清除pending回调
            pendingCallback = null
            // pendingCallback is dropped and paymentKey is set before reporting. A queued callback
            // or a following submitList with the same choice therefore does not report it again.
            paymentKey = buildPaymentKey(aggregate, selectedChannel)
            PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "toggleExpand: 触发回调，paymentKey=$paymentKey")
            // 触发选择回调通知外部
            selectionListener?.onPaymentSelected(aggregate, selectedChannel)
        }

        /**
         * 调用方：单级模式主项点击
         * 主项点击处理：更新选中项，收起之前展开的项并通知外部
         */
        private fun handleMainItemClick(
            aggregate: PaymentAggregate,
            payTypeList: V2Channel?,
            position: Int
        ) {
            // 去重：已是当前选中的主项时忽略
            if (selectedPosition == position && payTypeList?.paymentCode == selectedChannel?.paymentCode && payTypeList?.paymentType == selectedChannel?.paymentType && payTypeList?.paymentScene == selectedChannel?.paymentScene) {
                return
            }

            val previousSelected = selectedPosition
            val previousExpanded = expandedPosition
            selectedPosition = position
            // payTypeList here is the row's only pay type, or null when the aggregate has none. A
            // null value is stored and reported as it is.
            selectedChannel = payTypeList

            if (previousExpanded != -1 && previousExpanded != position) {
                // 收起之前展开的项
                collapseExpandedItem(previousExpanded)
            }

            // 仅在真实切换选中项 (previousSelected != position) 时刷新旧项
            if (previousSelected != -1 && previousSelected != position && previousSelected != previousExpanded) {
                // Skips the previously expanded row, because collapseExpandedItem already rebinds
                // it.
                notifyItemChanged(previousSelected)
            }
            // The clicked row is rebound so its check mark follows the new selectedPosition.
            notifyItemChanged(position)
            // Setting the key before the report keeps a later submitList with the same selection
            // from reporting it again.
            paymentKey = buildPaymentKey(aggregate, payTypeList)
            PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "handleMainItemClick: 触发回调，paymentKey=$paymentKey")
            // 触发选择回调
            selectionListener?.onPaymentSelected(aggregate, payTypeList)
        }

        /**
         * 调用方：子项点击
         * 子项点击处理：去重检查+更新状态+通知
         */
        private fun handleSubItemClick(
            aggregate: PaymentAggregate,
            payType: V2Channel,
            position: Int
        ) {
            // 去重：相同子项不重复触发
            if (selectedPosition == position && selectedChannel?.paymentCode == payType.paymentCode && selectedChannel?.paymentType == payType.paymentType && selectedChannel?.paymentScene == payType.paymentScene) return

            val oldPosition = selectedPosition
            selectedPosition = position
            selectedChannel = payType
            // Within the same row, the buttons are updated in place so the promotion text can
            // switch without a rebind. Coming from another row, both rows are rebound instead.
            if (oldPosition == position) {
                updateSubItemSelection(aggregate, position)
            } else {
                if (oldPosition != -1) {
                    notifyItemChanged(oldPosition)
                }
                notifyItemChanged(position)
            }
            // 立即触发选择回调，通知外部进行更新
            paymentKey = buildPaymentKey(aggregate, payType)
            PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "handleSubItemClick: 触发回调，paymentKey=$paymentKey")
            selectionListener?.onPaymentSelected(aggregate, payType)
        }

        /**
         * 调用方：handleSubItemClick()
         * 更新子项选中状态和促销文本
         */
        private fun updateSubItemSelection(aggregate: PaymentAggregate, position: Int) {
            // 更新所有子项的选中状态
            val bindings = listOf(
                Triple(
                    normalPayButton,
                    normalPayText,
                    normalPayPromotion
                ),
                Triple(
                    quickPayButton,
                    quickPayText,
                    quickPayPromotion
                ),
                Triple(
                    scanPayButton,
                    scanPayText,
                    scanPayPromotion
                )
            )

            // Applies the same selection rule as setupSubItems (type and scene only) to the first
            // three pay types. A button whose prompt is empty keeps its promotion's previous
            // selected state.
            aggregate.payTypeList?.forEachIndexed { index, payType ->
                if (index < bindings.size) {
                    val (button, _, promotion) = bindings[index]
                    val isSelected =
                        selectedPosition == position && selectedChannel?.paymentType == payType.paymentType && selectedChannel?.paymentScene == payType.paymentScene

                    button.isSelected = isSelected

                    if (!payType.promotionPrompt.isNullOrEmpty()) {
                        promotion.isSelected = isSelected
                    }
                }
            }

            // 更新主项的文本（只更新文本，不更新样式）
            val bankIconUrl = mainPromotion.text.toString()
            val newText = selectedChannel?.promotionPrompt
            newText?.length

            // animating stays true for 250 ms so a bind during the switch leaves mainPromotion
            // alone. The reset is posted on the promotion view itself.
            animating = true
            PromotionBinder.bindPromotion(itemView, mainPromotion, newText)
            mainPromotion.postDelayed({ animating = false }, 250L)

            val aggregateId = buildAggregateId(aggregate, position)

        }

        /**
         * 绑定支付聚合项数据
         * 调用方：RecyclerView适配器onBindViewHolder方法
         */
        fun bind(aggregate: PaymentAggregate, position: Int) {

            // The first pay type decides the header. BANK_CARD with card info shows bank name,
            // card number and bank icon. BANK_CARD with free-password info shows the front name
            // and last four characters of the login id. Anything else shows the aggregate name and
            // icon.
            val firstPayType: V2Channel? = aggregate.payTypeList?.firstOrNull()

            if (firstPayType?.paymentCategory == "BANK_CARD") {
                if (firstPayType?.bankCardInfo != null) {
                    val bankCardInfo = firstPayType.bankCardInfo!!

                    mainItemLayout.let { _ ->
                        // 设置主项文本：银行名称 + 卡号
                        val bankName = bankCardInfo.bankName
                        val cardNo = bankCardInfo.cardNo
                        paymentName.text = "$bankName($cardNo)"


                        // 加载银行图片（根据深浅模式）
                        val iconUrl = if (CaptchaUtils.isDarkMode(itemView.context)) {
                            // Dark mode prefers the dark image and falls back to the default one.
                            // Light mode uses the default directly.
                            bankCardInfo.imgPathDark ?: bankCardInfo.imgPathDefault
                        } else {
                            bankCardInfo.imgPathDefault
                        }
                        ImageLoader.loadRoundedImage(
                            paymentIcon,
                            (iconUrl ?: bankCardInfo.imgPathDefault).toString(),
                            5
                        )
                    }
                } else if (firstPayType?.freePwdInfo != null) {
                    val freePwdInfo = firstPayType.freePwdInfo!!

                    mainItemLayout.let { _ ->
                        // 设置主项文本：银行名称 + 账号后四位
                        val bankName = freePwdInfo.bankCardFrontName
                        // takeLast(4) keeps the final four characters, so a login id ending in
                        // 6789 shows (6789). A null id shows empty parentheses.
                        val cardNo = freePwdInfo.userLoginId?.takeLast(4) ?: ""
                        paymentName.text = "$bankName($cardNo)"

                        // 加载银行图片
                        val iconUrl = freePwdInfo.bankCardIcon
                        ImageLoader.loadRoundedImage(
                            paymentIcon,
                            iconUrl.toString(),
                            5
                        )
                    }
                } else {
                    paymentName.text = aggregate.aggregateName

                    // 加载支付方式图标（根据深浅模式）
                    val iconUrl = if (CaptchaUtils.isDarkMode(itemView.context)) {
                        aggregate.imgPathDark ?: aggregate.imgPathDefault
                    } else {
                        aggregate.imgPathDefault
                    }
                    ImageLoader.loadRoundedImage(
                        paymentIcon,
                        (iconUrl ?: aggregate.imgPathDefault).toString(),
                        5
                    )
                }

            } else {
                paymentName.text = aggregate.aggregateName

                // 加载支付方式图标（根据深浅模式）
                val iconUrl = if (CaptchaUtils.isDarkMode(itemView.context)) {
                    aggregate.imgPathDark ?: aggregate.imgPathDefault
                } else {
                    aggregate.imgPathDefault
                }
                ImageLoader.loadRoundedImage(
                    paymentIcon,
                    iconUrl.toString(),
                    5
                )
            }

            // 设置支付方式标签（仅显示第一个非空标签）
            if ((aggregate.payTypeList?.size ?: 0) >= 2) {
                // The pay-type tag shows only on single-level rows. Multi-level rows hide it.
                paymentTag.visibility = View.GONE
            } else {
                // 获取第一个非空的paymentTag
                val firstPaymentTag = aggregate.payTypeList
                    ?.firstOrNull { !it.paymentTag.isNullOrEmpty() }
                    ?.paymentTag

                if (!firstPaymentTag.isNullOrEmpty()) {
                    paymentTag.text = firstPaymentTag
                    paymentTag.visibility = View.VISIBLE
                } else {
                    paymentTag.visibility = View.GONE
                }
            }

            // 设置默认支付方式标签（仅显示第一个非空标签）
            val firstDefaultPaymentTag = aggregate.payTypeList
                ?.firstOrNull { !it.defaultPaymentTag.isNullOrEmpty() }
                ?.defaultPaymentTag

            if (!firstDefaultPaymentTag.isNullOrEmpty()) {
                defaultPaymentTag.text = firstDefaultPaymentTag
                defaultPaymentTag.visibility = View.VISIBLE
            } else {
                defaultPaymentTag.visibility = View.GONE
            }

            // 计算最终promotionPrompt：
            // - 无子项：使用聚合方
            // - 单项：使用该项
            // - 多项：优先选中项，否则首个有效
            val promotionPrompt: String? = when {
                // Example: with three pay types and this row selected, the selected channel's
                // prompt is used even if it is empty. The same row unselected uses the first
                // non-empty prompt among its pay types.
                aggregate.payTypeList.isNullOrEmpty() -> aggregate.promotionPrompt
                aggregate.payTypeList?.size == 1 -> {
                    aggregate.payTypeList?.firstOrNull()?.promotionPrompt
                }
                selectedPosition == position && selectedChannel != null -> selectedChannel?.promotionPrompt
                else -> aggregate.payTypeList?.firstOrNull { !it.promotionPrompt.isNullOrEmpty() }?.promotionPrompt
            }

            val newLen = promotionPrompt?.length ?: 0
            val oldText = mainPromotion.text.toString()
            // While updateSubItemSelection's 250 ms window is open, the promotion line is not
            // rebound, so a rebind does not replace the text being switched.
            if (animating) {
                PayLogUtil.logDebugWithTag("PaymentAggregateAdapter", "bind: skip animation update due to ongoing sub-item switching animation")
            } else {
                PromotionBinder.bindPromotion(itemView, mainPromotion, promotionPrompt)
            }

            val aggregateId = buildAggregateId(aggregate, position)

            // 子项少于2个时为单级模式
            val payTypes = aggregate.payTypeList
            // Fewer than two pay types, including none, means single-level: no sub-items, and the
            // check mark alone shows selection.
            val isSingleOrNoPayType = (payTypes?.size ?: 0) < 2

            // 所有子项是否都被disable（用于图标置灰）
            val allPayTypesDisabled = payTypes?.all { payType -> payType.disable } ?: false

            // all() is true for an empty list, so an empty pay type list dims the icon. A null
            // list counts as not all disabled and keeps full opacity.
            if(allPayTypesDisabled){
                paymentIcon.alpha = 0.3f
            }else{
                paymentIcon.alpha = 1f
            }

            when {
                isSingleOrNoPayType -> {
                    // ===== 单级模式：隐藏子项，显示 CheckedTextView =====
                    subItemsContainer.visibility = View.GONE
                    paymentChoice.visibility = View.VISIBLE

                    // 安全的单一支付方式获取，防止索引越界
                    val singlePayType = aggregate.payTypeList?.takeIf { it.size == 1 }?.get(0)

                    // 单级模式设置主项 CheckedTextView 的选中状态
                    paymentChoice.isChecked = (selectedPosition == position)

                    // 根据单一支付方式的 disable 判断灰色
                    val disable = singlePayType?.disable ?: false
                    // With no pay types, singlePayType is null, so the row stays enabled and a tap
                    // reports a null channel.
                    setEnabledState(disable)

                    // 主项点击事件（单级模式）
                    mainItemLayout.setOnClickListener { _ ->
                        if (!disable) {
                            // 使用等待监听，确保ScrollView动画完成后再执行点击逻辑
                            waitForScrollAnimationAndExecute {
                                handleMainItemClick(aggregate, singlePayType, position)
                            }
                        }
                    }
                }

                else -> {
                    // ===== 多级模式：显示子项与 CheckedTextView =====
                    paymentChoice.visibility = View.VISIBLE

                    // 检查上游提供的支付方式是否属于当前 aggregate
                    val provided = channelProvider?.invoke()
                    val providedInAggregate = provided != null && payTypes?.any {
                        var matched = it.paymentCode == provided.paymentCode &&
                                it.paymentType == provided.paymentType
                        if (matched && it.paymentCode == "bankplatform") {
                            matched = it.bankCardInfo?.cardNo == provided.bankCardInfo?.cardNo
                        }
                        matched
                    } == true

                    // 判断该 item 是否是当前选中的，基于 onBindViewHolder 传来的 position
                    paymentChoice.isChecked = (selectedPosition == position)

                    // setupSubItems runs before the enabled state and visibility are applied. It
                    // may change selectedChannel and queue pendingCallback for the call posted
                    // from onBindViewHolder.
                    payTypes?.let { setupSubItems(aggregate, it, position) }

                    // 只有当所有子项都 disable 时，主项才显示为不可用
                    val allPayTypesDisabled = payTypes?.all { it.disable } ?: false
                    // The header is disabled only when every pay type is disabled. With any
                    // enabled pay type, tapping the header still expands the row.
                    setEnabledState(allPayTypesDisabled)

                    // 主项点击事件（多级模式）
                    mainItemLayout.setOnClickListener { _ ->
                        if (!allPayTypesDisabled) {
                            // 使用等待监听，确保ScrollView动画完成后再执行点击逻辑
                            waitForScrollAnimationAndExecute {
                                toggleExpand(position)
                            }
                        }
                    }

                    // 更新展开状态 - 只显示展开中或正在收起的项
                    val shouldShowSubItems = expandedPosition == position || collapsePosition == position
                    // collapsePosition keeps the container visible while a collapse animation on
                    // this row is still running.
                    subItemsContainer.visibility = if (shouldShowSubItems) View.VISIBLE else View.GONE
                }
            }
        }
        /**
         * 收起展开的子项（带动画）
         * 使用容器高度动画
         */
        fun collapseSubItems(onAnimationEnd: (() -> Unit)?) {
            // The opacity flag is simply whether the promotion line currently has text.
            val shouldAnimateOpacity = !mainPromotion.text.isNullOrEmpty()
            collapseSubItemsWithAnimation(shouldAnimateOpacity, onAnimationEnd)
        }

        /**
         * 收起展开的子项（带动画）
         */
        fun collapseSubItemsWithAnimation(
            shouldAnimateOpacity: Boolean,
            onAnimationEnd: (() -> Unit)?
        ) {
            // 有促销文本时保留当前文本，否则清空
            val promotionText = if (shouldAnimateOpacity) mainPromotion.text.toString() else null

            // 更新主项promotion文本
            PromotionBinder.bindPromotion(itemView, mainPromotion, promotionText)

            // 执行高度收起动画
            val container = subItemsContainer
            // Wrapped in a lambda so the layout cases below can run it now or after the next
            // layout. The end callback goes through unchanged to HeightAnimator.collapse.
            val executeAnimation = {
                HeightAnimator.collapse(container) {
                    onAnimationEnd?.invoke()
                }
            }
            // If the container is already laid out and has width, fire immediately;
            // otherwise wait for the layout pass to finish.
            when {
                // Same three layout cases as in toggleExpand: run now when laid out with width,
                // wait one layout when unlaid or pending, and otherwise run now.
                container.isLaidOut && container.width > 0 -> executeAnimation()
                !container.isLaidOut || container.isLayoutRequested -> {
                    container.addOnLayoutChangeListener(
                        OneShotLayoutListener {
                            executeAnimation()
                        }
                    )
                }
                else -> executeAnimation()
            }

        }

        /**
         * c() returns bottomSpace (32 dp), and g() returns itemHeight (72 or 84 dp depending on
         * compact).
         */
        override fun c(): Int = bottomSpace
        override fun g(): Int = itemHeight

        /**
         * Returns false for the adapter's final position, which is the last aggregate when there
         * is no "more" row. Otherwise, for a COUICardListSelectedItemLayout root, it is true only
         * when a_2.a yields 1 or 2. Any other root returns true.
         */
        override fun a(): Boolean {
            // 是否是列表的最后一个item
            if (itemCount - 1 == bindingAdapterPosition) {
                return false
            }

            // 圆角卡片样式时，按卡片在分组中的位置决定是否绘制分割线
            if (itemView is COUICardListSelectedItemLayout) {
                val backgroundType = a_2.a(
                    itemCount,
                    bindingAdapterPosition
                )
                val isRoundBg =
                    backgroundType == 1 ||
                            backgroundType == 2
                return isRoundBg
            }
            return true
        }

        /**
         * 获取主项布局，用于设置卡片背景
         * @return 主项的COUICardListSelectedItemLayout实例
         */
        fun getMainItemLayout(): COUICardListSelectedItemLayout {
            return mainItemLayout
        }


    }

    /**
     * "查看更多"按钮ViewHolder
     */
    inner class MorePaymentMethodsViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        COUIRecyclerView.c_2 {

        /**
         * The inflated root must be a COUICardListSelectedItemLayout. Any other root makes this
         * cast throw when the holder is created.
         */
        private val itemLayout = itemView as COUICardListSelectedItemLayout

        init {
            // Set once per holder, since the click needs no position or row data.
            itemView.setOnClickListener {
                handleMoreClick(this@PaymentAggregateAdapter, it)
            }
        }

        private fun handleMoreClick(adapter: PaymentAggregateAdapter, view: View) {
            PayLogUtil.logInfoWithTag("PaymentAggregateAdapter", "MorePaymentMethodsViewHolder: 点击更多支付方式按钮")
            // Goes through the same scroll wait as the other taps, so a "more" tap during
            // scrolling also replaces any earlier pending tap.
            adapter.waitForScrollAnimationAndExecute {
                adapter.dataChangeListener?.onMorePaymentMethodsClick()
            }
        }

        fun updateItemBackground(position: Int) {
            a_2.d(
                itemLayout,
                a_2.a(itemCount, position)
            )
        }

        override fun a(): Boolean = false
    }

    companion object {
        private const val VIEW_TYPE_PAYMENT_AGGREGATE = 0
        private const val VIEW_TYPE_MORE_BUTTON = 1
    }

    // 在 onDetachedFromRecyclerView 中清理对 recyclerView 的引用
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // The reference is cleared only when it is the view being detached. Detaching from a
        // different RecyclerView keeps the current one.
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null
        }
    }

    // 用于 submitList 中 payTypeList 排序：按 disable 字段排序，disable=false 的项排在前面
    private class AggregateDisableComparator : Comparator<V2Channel> {
        override fun compare(a: V2Channel, b: V2Channel): Int {
            // Boolean ordering puts false before true, so enabled entries come first. Because
            // sortedWith is stable, the original order within each group is kept.
            return a.disable.compareTo(b.disable)
        }
    }

    // 用于 payTypeList 排序：按 disable 字段排序，disable=false 的项排在前面
    private class PayTypeDisableComparator : Comparator<V2Channel> {
        override fun compare(a: V2Channel, b: V2Channel): Int {
            // Same ordering as AggregateDisableComparator, used by toggleExpand when choosing a
            // sub-method.
            return a.disable.compareTo(b.disable)
        }
    }

    /**
     * 一次性布局监听器：在第一次 onLayoutChange 后自动移除并执行 action
     */
    private class OneShotLayoutListener(private val action: () -> Unit) : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // The listener removes itself before running the action, so the action runs once even
            // if it triggers another layout.
            v.removeOnLayoutChangeListener(this)
            action()
        }
    }
}
