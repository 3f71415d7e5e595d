/*
 * Runs a bill detail screen as a lifecycle observer. When the owner reaches onCreate, it looks up
 * the views, shows a loading view, subscribes to the bill detail LiveData from the view model and
 * posts a page event. A SUCCESS or ERROR result swaps the loading view for the content root,
 * sometimes after a delay, and then fills the screen from the BillInfoExtra passed in. SUCCESS
 * also lays fields from the BillDetailResponse over that data. The response's link list is kept in
 * a field, and the clickable contact span reads it later through contactMerchant. Every view field
 * is filled by bindViews, so it must run before any other method touches them.
 */
package com.oplus.pay.subscription.observer

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.TextUtilsCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.widget.ClickableSpanWithColors
import app.widget.LinkTouchMovementMethod
import app.holder.BizEventReporter
import app.payment.link.H5UrlHandler
import app.util3.AmountFormatter
import app.util3.ClipboardHelper
import span.LinkSpan
import ui.util.showView
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.subscription.BillInfoExtra
import com.oplus.pay.subscription.QueryType
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.subscription.model.response.BillDetailResponse
import com.oplus.pay.subscription.model.response.LinkDetail
import com.oplus.pay.subscription.usecase.BillDetailUseCase
import com.oplus.pay.subscription.viewmodel.BillDetailViewModel
import java.lang.ref.SoftReference

/**
 * 账单详情Observer
 * 职责：生命周期管理 + LiveData监听
 */
internal class BillDetailObserver(
    private val activityRef: SoftReference<AppCompatActivity>,
    private val viewModel: BillDetailViewModel,
    private val billInfoExtra: BillInfoExtra,
    private val subscriptionExtra: SubscriptionExtra,
    private val currency: String,
    private val view: View
) : DefaultLifecycleObserver {

    /**
     * 主线程 Handler，用于延迟切换内容布局可见性
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // UI组件引用
    private var voucherDeductionLayout: LinearLayout? = null
    /**
     * These are the row containers for the amounts. showStaticData only ever sets them to VISIBLE
     * and never hides them, so a row that is not revealed keeps whatever visibility it already
     * had.
     */
    private var creditDeductionLayout: LinearLayout? = null
    private var discountLayout: LinearLayout? = null
    private var actualAmountLayout: LinearLayout? = null
    private var cocoinRefundLayout: LinearLayout? = null
    private var voucherRefundLayout: LinearLayout? = null
    private var creditRefundLayout: LinearLayout? = null

    /**
     * These dividers pair with the amount rows, and each is revealed in the same branch as its
     * row. originalPriceDivider is the only one revealed without a row container of its own.
     */
    private var originalPriceDivider: View? = null
    private var cocoinDeductionDivider: View? = null
    private var voucherDeductionDivider: View? = null
    private var creditDeductionDivider: View? = null
    private var discountDivider: View? = null
    private var actualAmountDivider: View? = null
    private var cocoinRefundDivider: View? = null
    private var voucherRefundDivider: View? = null
    private var creditRefundDivider: View? = null

    /**
     * The error message, channel refund and offline refund rows are revealed with showView instead
     * of by setting visibility directly. They are only ever revealed here, never hidden.
     */
    private var errorMessageLayout: LinearLayout? = null
    private var errorMessageText: TextView? = null
    private var channelRefundLayout: LinearLayout? = null
    private var channelRefundText: TextView? = null
    private var offlineRefundLayout: LinearLayout? = null  // 线下退款金额整行布局（用于显示/隐藏）
    private var offlineRefundText: TextView? = null       // 线下退款金额数值

    private var errorMessageDivider: View? = null
    private var channelRefundDivider: View? = null
    private var offlineRefundDivider: View? = null

    /**
     * The content root and the loading view are toggled against each other. showLoading reveals
     * only the loading view, and applyContentVisibility hides it while setting the root to the
     * requested visibility.
     */
    private var contentRootLayout: COUIPercentWidthLinearLayout? = null
    private var rechargeLoadingView: RelativeLayout? = null
    // 记录延迟切换 loading 的 Runnable，切换前先取消
    private var pendingHideTask: Runnable? = null

    /**
     * Holds the link entries from the last bound response. It stays null until a SUCCESS result
     * reaches bindResponse, so contactMerchant does nothing before then.
     */
    private var linkInfoList: List<LinkDetail>? = null

    // 头部+账单信息
    private var iconView: ImageView? = null
    /**
     * The header and bill info views are filled from BillInfoExtra in showStaticData. Most of them
     * are then aligned by applyLayoutDirection.
     */
    private var goodsNameText: TextView? = null
    private var appNameText: TextView? = null
    private var orderIdText: TextView? = null
    private var paymentTypeText: TextView? = null
    private var buyTimeText: TextView? = null
    /**
     * The prompt row and its text are revealed only by bindResponse, and only when the response
     * carries a prompt message or link text.
     */
    private var userPromptLayout: LinearLayout? = null
    private var userPromptText: TextView? = null

    // 类型描述、金额信息
    private var typeDescText: TextView? = null
    /**
     * In the amount texts, deduction values get a leading minus and the error color. The other
     * values show the currency followed by the formatted amount.
     */
    private var originalPriceText: TextView? = null
    private var cocoinDeductionText: TextView? = null
    private var voucherDeductionText: TextView? = null
    private var creditDeductionText: TextView? = null
    private var discountText: TextView? = null
    private var actualAmountText: TextView? = null
    private var cocoinRefundText: TextView? = null
    private var voucherRefundText: TextView? = null
    private var creditRefundText: TextView? = null
    private var cocoinDeductionLayout: LinearLayout? = null

    /**
     * 切换内容布局可见性，并隐藏 loading
     */
    private fun applyContentVisibility(targetVisibility: Int) {
        // 取消待办 Runnable，避免重复切换
        cancelPendingHide()
        // The loading view is hidden in the same step that sets the content visibility, so this
        // path never leaves both views showing.
        rechargeLoadingView?.visibility = View.GONE
        // Both current callers pass View.VISIBLE.
        contentRootLayout?.visibility = targetVisibility
    }

    /**
     * 上报账单详情页事件
     */
    private fun trackBillDetailView() {
        // Posts one event per onCreate, built from subscriptionExtra.bizExt. It runs right after
        // the request starts, so it does not wait for or depend on the result.
        BizEventReporter.post(
            H5UrlHandler(subscriptionExtra.bizExt)
        )
    }

    /**
     * Starts the bill detail request with the process token, the transaction status and the
     * payReqId, and observes the result for the owner's lifecycle. The start time is captured
     * before the request so hideLoadingIfNeeded can measure how long the result took.
     */
    private fun initObserverAndLoadData(owner: LifecycleOwner) {
        // 记录请求开始时间
        val requestStartTime = System.currentTimeMillis()
        // A single LiveData carries every status. Only SUCCESS and ERROR end the loading state;
        // any other status leaves the loading view up.
        val liveData = viewModel.getBillDetail(
            subscriptionExtra.bizExt.processToken,
            billInfoExtra.transactionStatus,
            billInfoExtra.payReqId
        )

        // 成功/错误状态共享复位流程
        val onResult = { resource: Resource<BillDetailResponse> ->
            when (resource.status) {
                // showStaticData runs before bindResponse, so a non-empty status description from
                // the response overwrites the one taken from BillInfoExtra.
                Status.SUCCESS -> {
                    // 成功：隐藏 loading，显示内容，加载数据
                    hideLoadingIfNeeded(requestStartTime, System.currentTimeMillis(), View.VISIBLE)
                    showStaticData()
                    bindResponse(resource.data)
                }

                // On ERROR the content still opens, filled only from BillInfoExtra. No prompt or
                // contact link is shown, and linkInfoList is left as it was.
                Status.ERROR -> {
                    // 失败：隐藏 loading，显示内容，仅展示静态数据
                    hideLoadingIfNeeded(requestStartTime, System.currentTimeMillis(), View.VISIBLE)
                    showStaticData()
                }

                else -> {
                    // 其他状态维持 loading
                }
            }
            Unit
        }
        // 执行监听
        liveData.observe(owner) { onResult(it) }
    }

    // === hideLoadingIfNeeded 函数 ===
    private fun hideLoadingIfNeeded(startTime: Long, endTime: Long, contentVisibility: Int) {
        // 请求耗时超过 100ms 时延迟 300ms 再切换，否则立即切换
        if (endTime - startTime > 100L) {
            // Example: a request started at 1000 ms whose result arrives at 1150 ms took 150 ms,
            // which is over 100, so the content appears at about 1450 ms. A result at 1080 ms took
            // 80 ms and switches at once. The 300 ms delay is counted from the result, not from
            // the start.
            val task = Runnable { applyContentVisibility(contentVisibility) }
            // The task is kept so that applyContentVisibility, through cancelPendingHide, can
            // remove it from the handler before switching.
            pendingHideTask = task
            // mainHandler is bound to the main looper, so the delayed switch runs on the UI
            // thread.
            mainHandler.postDelayed(task, 300L)
        } else {
            // Fast results switch right away without going through the handler.
            applyContentVisibility(contentVisibility)
        }
    }

    /**
     * 绑定视图
     */
    private fun bindViews() {
        // Every lookup searches only the root view passed to the constructor. An id that is not
        // under it leaves the field null, and every later ?.-guarded update for that field is
        // skipped.
        iconView = view.findViewById(R.id.opay_paysub_billdetail_img)
        goodsNameText = view.findViewById(R.id.opay_paysub_billdetail_goodsname)
        appNameText = view.findViewById(R.id.opay_paysub_paytypedetail_appname)
        orderIdText = view.findViewById(R.id.opay_paysub_paytypedetail_order)
        paymentTypeText = view.findViewById(R.id.opay_paysub_paytypedetail_paytype)
        buyTimeText = view.findViewById(R.id.opay_paysub_paytypedetail_buytime)
        // The content root and the loading view must be bound here before onCreate calls
        // showLoading.
        contentRootLayout = view.findViewById(R.id.opay_paysub_billdetail_content_root)
        rechargeLoadingView = view.findViewById(R.id.opay_paysub_order_detail_rechange_loading_view)
        typeDescText = view.findViewById(R.id.opay_paysub_paytypedetail_typeDesc)
        originalPriceText = view.findViewById(R.id.opay_paysub_paytypedetail_commodity_original_price)
        cocoinDeductionText = view.findViewById(R.id.opay_paysub_paytypedetail_cocoin_deduction_amount)
        voucherDeductionText = view.findViewById(R.id.opay_paysub_paytypedetail_cocoin_vou_deduction_amount)
        creditDeductionText = view.findViewById(R.id.opay_paysub_paytypedetail_credit_deduction_amount)
        discountText = view.findViewById(R.id.opay_paysub_paytypedetail_discount_amount)
        actualAmountText = view.findViewById(R.id.opay_paysub_paytypedetail_actual_amount)
        cocoinRefundText = view.findViewById(R.id.opay_paysub_paytypedetail_cocoin_refund_amount)
        voucherRefundText = view.findViewById(R.id.opay_paysub_paytypedetail_cocoin_vou_refund_amount)
        creditRefundText = view.findViewById(R.id.opay_paysub_paytypedetail_credit_refund_amount)
        cocoinDeductionLayout = view.findViewById(R.id.opay_paysub_paytypedetail_cocoin_deduction_ll)
        voucherDeductionLayout = view.findViewById(R.id.opay_paysub_paytypedetail_cocoin_vou_deduction_ll)
        creditDeductionLayout = view.findViewById(R.id.opay_paysub_paytypedetail_credit_deduction_ll)
        discountLayout = view.findViewById(R.id.opay_paysub_paytypedetail_discount_ll)
        actualAmountLayout = view.findViewById(R.id.opay_paysub_paytypedetail_actual_ll)
        cocoinRefundLayout = view.findViewById(R.id.opay_paysub_paytypedetail_cocoin_refund_ll)
        voucherRefundLayout = view.findViewById(R.id.opay_paysub_paytypedetail_cocoin_vou_refund_ll)
        creditRefundLayout = view.findViewById(R.id.opay_paysub_paytypedetail_credit_refund_ll)
        originalPriceDivider = view.findViewById(R.id.opay_paysub_paytypedetail_original_price_divider)
        cocoinDeductionDivider = view.findViewById(R.id.opay_paysub_paytypedetail_cocoin_deduction_amount_divider)
        voucherDeductionDivider = view.findViewById(R.id.opay_paysub_paytypedetail_cocoin_vou_deduction_divider)
        creditDeductionDivider = view.findViewById(R.id.opay_paysub_paytypedetail_credit_deduction_divider)
        discountDivider = view.findViewById(R.id.opay_paysub_paytypedetail_discount_amount_divider)
        actualAmountDivider = view.findViewById(R.id.opay_paysub_paytypedetail_actual_amount_divider)
        cocoinRefundDivider = view.findViewById(R.id.opay_paysub_paytypedetail_cocoin_refund_amount_divider)
        voucherRefundDivider = view.findViewById(R.id.opay_paysub_paytypedetail_cocoin_vou_refund_amount_divider)
        creditRefundDivider = view.findViewById(R.id.opay_paysub_paytypedetail_credit_refund_divider)
        errorMessageLayout = view.findViewById(R.id.opay_paysub_paytypedetail_error_message_layout)
        errorMessageText = view.findViewById(R.id.opay_paysub_paytypedetail_errorMessage)
        channelRefundLayout = view.findViewById(R.id.opay_paysub_paytypedetail_channel_refund_amount_area)
        channelRefundText = view.findViewById(R.id.opay_paysub_paytypedetail_channel_refund_amount)
        offlineRefundLayout = view.findViewById(R.id.opay_paysub_paytypedetail_offline_refund_amount_area)
        offlineRefundText = view.findViewById(R.id.opay_paysub_paytypedetail_offline_refund_amount)
        userPromptLayout = view.findViewById(R.id.opay_paysub_billdetail_user_promp_layout)
        userPromptText = view.findViewById(R.id.opay_paysub_billdetail_user_promp)
        errorMessageDivider = view.findViewById(R.id.opay_paysub_paytypedetail_error_message_divider)
        channelRefundDivider = view.findViewById(R.id.opay_paysub_paytypedetail_refund_amount_divider)
        offlineRefundDivider = view.findViewById(R.id.opay_paysub_paytypedetail_offline_refund_amount_divider)
    }

    /**
     * 点击联系商家，启动联系商家请求
     */
    private fun contactMerchant() {
        // This is called only from ContactMerchantSpan.onClick.
        PayLogUtil.logInfo("contactMerchant btn on click")
        // Returns quietly if no response has been bound, if the activity has been cleared from the
        // soft reference, or if the list is empty.
        val infoList = linkInfoList ?: return
        val activity = activityRef.get() ?: return
        if (infoList.isEmpty()) {
            return
        }
        // The whole list goes to BillDetailUseCase.openLink, but only the first entry's
        // packageName is reported below.
        BillDetailUseCase.openLink(activity, infoList, subscriptionExtra.bizExt)
        val src = infoList[0].packageName ?: ""
        // The first argument is passed as an empty string, and a null payReqId is reported as an
        // empty string.
        viewModel.uploadMerchantContactClick("",src, subscriptionExtra.bizExt.processToken, billInfoExtra.payReqId?: "",)
    }

    /* ---------------------------- Styling helpers ---------------------------- */

    private fun applyLayoutDirection(view: TextView) {
        // The direction comes from the app context's configuration locale, not from the view's own
        // resolved layout direction.
        val direction =
            TextUtilsCompat.getLayoutDirectionFromLocale(AppContext.getAppContext().resources.configuration.locale)
        when (direction) {
            View.LAYOUT_DIRECTION_RTL -> {
                view.gravity = Gravity.START
                // The second gravity assignment replaces the first, so RTL locales end with LEFT
                // gravity and forced LTR text direction. Values such as order ids and times then
                // read left to right.
                view.gravity = Gravity.LEFT
                view.textDirection = View.TEXT_DIRECTION_LTR
            }

            else -> {
                view.gravity = Gravity.END
                // In the same way, END is replaced by RIGHT, and the text direction is inherited
                // from the parent.
                view.gravity = Gravity.RIGHT
                view.textDirection = View.TEXT_DIRECTION_INHERIT
            }
        }
    }

    /**
     * Lays server data over what showStaticData already wrote. It is called only on SUCCESS and
     * always after showStaticData. A null response skips every field, the prompt row stays as it
     * was and linkInfoList is set to null.
     */
    private fun bindResponse(response: BillDetailResponse?) {
        typeDescText?.let {
            if (!response?.transactionStatusDesc.isNullOrEmpty()) {
                it.text = response?.transactionStatusDesc
                // The status used for the error color comes from BillInfoExtra, not from the
                // response. Only the refund-failure and payment-failure types turn the description
                // red.
                if (billInfoExtra.transactionStatus == QueryType.REFUND_FAILURE.type || billInfoExtra.transactionStatus == QueryType.PAYMENT_FAILURE.type) {
                    val color = ContextCompat.getColor(it.getContext(), R.color.coui_color_error)
                    typeDescText?.setTextColor(color)
                }
            }
        }
        // The error row is revealed only for a non-empty message, but the alignment is applied
        // either way.
        errorMessageText?.let { view ->
            if (!response?.errorMessage.isNullOrEmpty()) {
                errorMessageDivider?.showView()
                errorMessageLayout?.showView()
                view.text = response?.errorMessage
            }
            applyLayoutDirection(view)
        }

        // With neither prompt text nor link text, the prompt row is left untouched. The link list
        // is still stored, so every exit sets linkInfoList from the same response.
        if (response?.userPromptMessage.isNullOrEmpty() && response?.linkDisplayText.isNullOrEmpty()) {
            linkInfoList = response?.linkInfoList
            return
        }
        userPromptLayout?.showView()
        userPromptText?.let { textView ->
            if (response?.userPromptMessage.isNullOrEmpty() && response?.linkDisplayText.isNullOrEmpty()) {
                linkInfoList = response?.linkInfoList
                return
            }
            //联系商家文案
            userPromptText?.showView()
            // The plain prompt text is set first. When link text is present, the spanned version
            // below replaces it; when linkText is null, the plain message stays, even if it is
            // null.
            textView.text = response?.userPromptMessage
            val linkText = response?.linkDisplayText
            if (linkText != null) {
                // Example: the message "Questions?" and the link "Contact" combine into
                // "Questions? Contact", with one space between them.
                val fullText = if (response?.userPromptMessage.isNullOrEmpty()) {
                    linkText
                } else {
                    "${response?.userPromptMessage} $linkText"
                }
                // 计算可点击文字的属性信息：startPos-从那个地方开始 endPos=从那个地方结束
                val startPos = fullText.lastIndexOf(linkText).takeIf { it >= 0 }
                if (startPos != null) {
                    val endPos = startPos.plus(linkText.length)

                    // 使用 SpannableStringBuilder 设置 Span
                    val ss = SpannableStringBuilder(fullText)

                    // 设置可点击文字的常态色与按下色
                    activityRef.get()?.let { activity ->
                        val normalColor =
                            ContextCompat.getColor(activity, R.color.coui_color_blue)
                        val pressedColor =
                            ContextCompat.getColor(
                                activity,
                                R.color.opay_lib_ui_color_4d2660f5
                            )

                        // 设置可点击的 Span
                        ss.setSpan(
                            ContactMerchantSpan(activity, this,normalColor, pressedColor),
                            startPos,
                            endPos,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    // Set text and movement method to enable links
                    userPromptText?.text = ss
                    // The movement method is what routes touches to the span. The transparent
                    // highlight removes the default selection tint, leaving only the colors passed
                    // to the span.
                    userPromptText?.movementMethod = LinkTouchMovementMethod()
                    userPromptText?.highlightColor = Color.TRANSPARENT
                }
            }
        }

        // This line is reached only when prompt text or link text exists.
        linkInfoList = response?.linkInfoList
    }

    // === showLoading 函数 ===
    private fun showLoading() {
        // Only the loading view is changed here; the content root keeps the visibility it already
        // has.
        rechargeLoadingView?.visibility = android.view.View.VISIBLE
    }

    // === showStaticData 函数 ===
    private fun showStaticData() {
        // Fills every field from BillInfoExtra and runs for both SUCCESS and ERROR. Each field is
        // written only when its source value passes the checks, so a missing value leaves the view
        // showing whatever it had.
        PayLogUtil.logInfo("bill detail showStaticData")
        val bill = billInfoExtra
        iconView?.let {
            if (!bill.detailIcon.isNullOrEmpty())
                // Nothing is loaded for a null or empty icon. Otherwise the image is loaded
                // rounded, with the fixed argument 5 and a fallback drawable.
                ImageLoader.loadRoundedImage(
                    it,
                    bill.detailIcon,
                    5,
                    R.drawable.opay_ft_pay_subscription_opay_paysub_billdetail_parnter_icon
                )
        }

        goodsNameText?.let {
            if (!bill.productsName.isNullOrEmpty()) it.text = bill.productsName
        }

        originalPriceText?.let {
            // The row is skipped when the value is null or exactly the string "0"; any other
            // spelling of zero reaches the formatter. A blank formatted result also hides the row.
            // This row reveals only its divider.
            if (bill.orderAmount != null && !bill.orderAmount.equals("0")) {
                val formatted = AmountFormatter.formatFenToYuan(bill.orderAmount)
                if (!formatted.isNullOrEmpty()) {
                    it.text = currency + formatted
                    // 更新分隔线可见性
                    originalPriceDivider?.visibility = View.VISIBLE
                }
            }
        }

        cocoinDeductionText?.let {
            // The deduction rows show a minus sign, the currency and the formatted amount in the
            // error color, and reveal both their row and their divider.
            if (bill.kebiDeductAmount != null && !bill.kebiDeductAmount.equals("0")) {
                val formatted = AmountFormatter.formatFenToYuan(bill.kebiDeductAmount)
                if (!formatted.isNullOrEmpty()) {
                    it.text = "-$currency$formatted"
                    // 设置冲减金额为红色
                    val errorColor =
                        ContextCompat.getColor(it.context, R.color.coui_color_error)
                    it.setTextColor(errorColor)
                    // 更新布局和分隔线可见性
                    cocoinDeductionLayout?.visibility = View.VISIBLE
                    cocoinDeductionDivider?.visibility = View.VISIBLE
                }
            }
        }

        // This follows the same rule as the other deduction rows, applied to the voucher deduction
        // amount.
        voucherDeductionText?.let {
            if (bill.voucherDeductAmount != null && !bill.voucherDeductAmount.equals("0")) {
                val formatted = AmountFormatter.formatFenToYuan(bill.voucherDeductAmount)
                if (!formatted.isNullOrEmpty()) {
                    it.text = "-$currency$formatted"
                    // 设置冲减金额为红色
                    val errorColor =
                        ContextCompat.getColor(it.context, R.color.coui_color_error)
                    it.setTextColor(errorColor)
                    // 更新布局和分隔线可见性
                    voucherDeductionLayout?.visibility = View.VISIBLE
                    voucherDeductionDivider?.visibility = View.VISIBLE
                }
            }
        }

        // This follows the same rule as the other deduction rows, applied to the credit deduction
        // amount.
        creditDeductionText?.let {
            if (bill.creditDeductAmount != null && !bill.creditDeductAmount.equals("0")) {
                val formatted = AmountFormatter.formatFenToYuan(bill.creditDeductAmount)
                if (!formatted.isNullOrEmpty()) {
                    it.text = "-$currency$formatted"
                    // 设置冲减金额为红色
                    val errorColor =
                        ContextCompat.getColor(it.context, R.color.coui_color_error)
                    it.setTextColor(errorColor)
                    // 更新布局和分隔线可见性
                    creditDeductionLayout?.visibility = View.VISIBLE
                    creditDeductionDivider?.visibility = View.VISIBLE
                }
            }
        }

        discountText?.let {
            // The discount shows currency plus amount, with no minus sign and no error color.
            if (bill.promotionDiscountAmount != null && !bill.promotionDiscountAmount.equals("0")) {
                val formatted =
                    AmountFormatter.formatFenToYuan(bill.promotionDiscountAmount)
                if (!formatted.isNullOrEmpty()) {
                    it.text = currency + formatted
                    // 更新布局和分隔线可见性
                    discountLayout?.visibility = View.VISIBLE
                    discountDivider?.visibility = View.VISIBLE
                }
            }
        }

        actualAmountText?.let {
            // The actual amount has no "0" check, so a zero value is still shown whenever the
            // formatter returns non-empty text.
            bill.amount?.let { amount ->
                val formatted = AmountFormatter.formatFenToYuan(amount)
                if (!formatted.isNullOrEmpty()) {
                    it.text = currency + formatted
                    // 更新布局和分隔线可见性
                    actualAmountLayout?.visibility = View.VISIBLE
                    actualAmountDivider?.visibility = View.VISIBLE
                }
            }
        }

        cocoinRefundText?.let {
            // The refund rows use the same null and "0" check as the deduction rows but show no
            // sign and keep the default color.
            if (bill.kebiRefundAmount != null && !bill.kebiRefundAmount.equals("0")) {
                val formatted = AmountFormatter.formatFenToYuan(bill.kebiRefundAmount)
                if (!formatted.isNullOrEmpty()) {
                    it.text = currency + formatted
                    // 更新布局和分隔线可见性
                    cocoinRefundLayout?.visibility = View.VISIBLE
                    cocoinRefundDivider?.visibility = View.VISIBLE
                }
            }
        }

        voucherRefundText?.let {
            if (bill.voucherRefundAmount != null && !bill.voucherRefundAmount.equals("0")
            ) {
                val formatted = AmountFormatter.formatFenToYuan(bill.voucherRefundAmount)
                if (!formatted.isNullOrEmpty()) {
                    it.text = currency + formatted
                    // 更新布局和分隔线可见性
                    voucherRefundLayout?.visibility = View.VISIBLE
                    voucherRefundDivider?.visibility = View.VISIBLE
                }
            }
        }

        creditRefundText?.let {
            if (bill.creditRefundAmount != null && !bill.creditRefundAmount.equals("0")) {
                val formatted = AmountFormatter.formatFenToYuan(bill.creditRefundAmount)
                if (!formatted.isNullOrEmpty()) {
                    it.text = currency + formatted
                    // 更新布局和分隔线可见性
                    creditRefundLayout?.visibility = View.VISIBLE
                    creditRefundDivider?.visibility = View.VISIBLE
                }
            }
        }

        // The static description is written here, and bindResponse overwrites it on SUCCESS when
        // the response has a non-empty one.
        typeDescText?.let {
            if (!bill.transactionStatusDesc.isNullOrEmpty()) {
                it.text = bill.transactionStatusDesc
                if (billInfoExtra.transactionStatus == QueryType.REFUND_FAILURE.type || billInfoExtra.transactionStatus == QueryType.PAYMENT_FAILURE.type) {
                    val color = ContextCompat.getColor(it.getContext(), R.color.coui_color_error)
                    typeDescText?.setTextColor(color)
                }
            }
            applyLayoutDirection(it)
        }

        appNameText?.let {
            if (!bill.appName.isNullOrEmpty()) it.text = bill.appName
            applyLayoutDirection(it)
        }

        orderIdText?.let {
            // A non-empty payReqId becomes a copyable span. Otherwise the text is left unchanged,
            // but the alignment is still applied.
            if (!bill.payReqId.isNullOrEmpty()) setCopyableOrderId(it, bill.payReqId)
            applyLayoutDirection(it)
        }

        paymentTypeText?.let {
            if (!bill.paymentName.isNullOrEmpty()) it.text = bill.paymentName
            applyLayoutDirection(it)
        }

        buyTimeText?.let {
            if (!bill.transactionDateTime.isNullOrEmpty()) it.text = bill.transactionDateTime
            applyLayoutDirection(it)
        }
        // 线下退款
        offlineRefundText?.let { view ->
            val formattedOfflineRefundAmount = bill.offlineRefundAmount?.let {
                AmountFormatter.formatFenToYuan(it)
            }
            if (!formattedOfflineRefundAmount.isNullOrEmpty()
                && AmountFormatter.isNonZeroAmount(formattedOfflineRefundAmount)
            ) {
                offlineRefundDivider?.showView()
                offlineRefundLayout?.showView()
                view.text = formattedOfflineRefundAmount
            }
            applyLayoutDirection(view)
        }

        // This uses the same rule as the offline refund row, applied to channelRefundAmount.
        channelRefundText?.let { view ->
            val formattedChannelRefundAmount = bill.channelRefundAmount?.let {
                AmountFormatter.formatFenToYuan(it)
            }
            if (!formattedChannelRefundAmount.isNullOrEmpty()
                && AmountFormatter.isNonZeroAmount(formattedChannelRefundAmount)
            ) {
                channelRefundDivider?.showView()
                channelRefundLayout?.showView()
                view.text = formattedChannelRefundAmount
            }
            applyLayoutDirection(view)
        }

    }

    // === cancelPendingHide 函数（取消延迟切换 Runnable） ===
    private fun cancelPendingHide() {
        // removeCallbacks does nothing for a runnable that has already run or was never posted.
        // Clearing the field makes a second call do nothing.
        pendingHideTask?.let { mainHandler.removeCallbacks(it) }
        pendingHideTask = null
    }

    /**
     * 设置可复制的订单ID显示
     */
    private fun setCopyableOrderId(orderIdText: TextView, orderId: String) {
        // The whole method is skipped if the activity has been cleared, leaving the order id text
        // as it was.
        activityRef.get()?.let { activity ->
            val copyHint =
                activity.getString(R.string.opay_paysub_copy)
            // Two spaces separate the id from the hint. Example: the id "A1" with the hint "Copy"
            // gives "A1  Copy".
            val fullText = "$orderId  $copyHint"

            // 计算"复制"的属性信息
            val spbuilder = SpannableStringBuilder(fullText)

            // 复制到剪切板的点击事件
            val ss = object : LinkSpan(activity.applicationContext) {

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // If the activity is gone, this returns right after the super call, leaving
                    // the default link drawing.
                    val normalColor = ContextCompat.getColor(activityRef.get() ?: return, R.color.coui_color_blue)
                    ds.setColor(normalColor)
                    ds.setUnderlineText(false)
                    ds.clearShadowLayer() // 有阴影高亮去不掉
                }
            }.apply {
                setOnClickAction {
                    // The check looks at the field, not the parameter, and the copy uses the
                    // captured orderId rather than the view's current text.
                    if (this@BillDetailObserver.orderIdText?.text == null) {
                        return@setOnClickAction
                    }
                    // 在这里执行复制到剪切板的逻辑
                    ClipboardHelper.copyToClipboard(
                        AppContext.getAppContext(),
                        orderId
                    )
                    ToastUtil.showToast(R.string.opay_paysub_copy_success)
                }
            }


            // indexOf returns the first match, so in the example the span covers indices 4 to 8.
            // An id that itself contains the hint text would move the span onto the id.
            val start = fullText.indexOf(copyHint)
            val end = start + copyHint.length
            spbuilder.setSpan(ss, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            orderIdText.text = spbuilder
            // LinkMovementMethod is what lets the span's click fire.
            orderIdText.movementMethod = LinkMovementMethod.getInstance()
            orderIdText.highlightColor = Color.TRANSPARENT
        }
    }

    // === onCreate(owner: LifecycleOwner) 函数 ===
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)

        // The order matters here: views must be bound before showLoading and before any LiveData
        // result touches them.
        bindViews()

        showLoading()

        // LiveData.observe with an owner delivers results only while that owner is at least
        // STARTED, and removes the observer when the owner is destroyed.
        initObserverAndLoadData(owner)

        // The event is posted whatever the outcome of the request.
        trackBillDetailView()  // 账单详情页上报

    }

    /**
     * 联系商家 ClickableSpan
     */
    class ContactMerchantSpan(
        activity: AppCompatActivity,
        private val observer: BillDetailObserver,
        normalColor: Int,
        pressedColor: Int
    ) : ClickableSpanWithColors(activity, normalColor, pressedColor) {

        /**
         * This class is nested, not inner, so it receives the observer explicitly. Being declared
         * inside BillDetailObserver still lets it call the private contactMerchant.
         */
        override fun onClick(widget: View) {
            observer.contactMerchant()
        }
    }
}
