/*
 * Renders a payment or signing result screen from a prepay response handed in at construction, as
 * a lifecycle observer attached to the hosting activity. On create it prepares the expandable
 * detail list, subscribes to the activity-scoped CreditViewModel, and then dispatches on a status
 * string to one of four renderers: success, signing success, failure or no result. Each renderer
 * sets the result text and icon, the toolbar menu item, the amount row and the product-info rows.
 * When a nonzero deduction exists, it also pushes header, detail list and footer values into the
 * view model, and the observers rebuild the adapter from them. OutcomesShareViewModel receives the
 * chosen status as its click type and a share-status update when the result animation ends.
 */
package com.oplus.pay.outcomes.observer

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.COUILinearLayoutManager
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionResultStatusCodes
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.outcomes.ui.PayResultArea
import com.oplus.pay.outcomes.ui.adapter.PaymentDetailAdapter
import com.oplus.pay.outcomes.ui.view.OutComeExpandableRecyclerView
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.ui.binding.OutcomesFullActivityBinding
import app.currency.CurrencyHelper
import app.payment.result.OutcomesShareViewModel
import app.payment.result.CreditViewModel
import app.paymentinfo.PaymentInfoFooter
import app.paymentinfo.PaymentInfoHeader
import app.paymentinfo.PaymentInfoItem
import dravidor.DradaRelUploader
import json.GsonHolder
import app.analytics.OutcomesTraceParams
import java.lang.ref.SoftReference
import java.math.BigDecimal

/**
 * All constructor values are nullable, and every use goes through safe calls, so a missing
 * activity, binding, response or param skips that piece of work instead of failing. The activity
 * is held through a SoftReference, so each access re-reads it and treats a cleared reference the
 * same as a missing one.
 */
class PayResultInfoObserver(
    private val activityRef: SoftReference<AppCompatActivity>?,
    private val layoutBinding: OutcomesFullActivityBinding?,
    private val outcomesResponse: OutcomesPrePayResponse?,
    private val outcomesParam: OutcomesParam?,
) : CompatAabLifeLifecycle(), PayResultArea.PayResultAnimationCallback {

    /**
     * Assigned once in setupRecyclerView from the binding; toggleDiscountDetails and updateAdapter
     * expand or collapse group 1 on it.
     */
    private var expandableRecyclerView: OutComeExpandableRecyclerView? = null
    /**
     * Built first in setupRecyclerView, replaced with a fresh instance by each updateAdapter call,
     * and set to null in onDestroy.
     */
    private var recyclerAdapter: PaymentDetailAdapter? = null

    /**
     * Activity-scoped, so it is shared with anything else that asks the same activity for
     * CreditViewModel. If the activity is gone on first access, the lazy caches null and every
     * later use here becomes a no-op. The NONE mode assumes main-thread-only access.
     */
    private val viewModel: CreditViewModel? by lazy(LazyThreadSafetyMode.NONE) {
        activityRef?.get()?.let { activity ->
            ViewModelProvider(activity).get(CreditViewModel::class.java)
        }
    }

    /**
     * Resolved the same way as viewModel, with the same null caching when the activity is
     * unavailable on first access.
     */
    private val shareViewModel: OutcomesShareViewModel? by lazy(LazyThreadSafetyMode.NONE) {
        activityRef?.get()?.let { activity ->
            ViewModelProvider(activity).get(OutcomesShareViewModel::class.java)
        }
    }

    /**
     * The order matters. The recycler view and adapter must exist before the observers can refresh
     * them, and the observers are registered before processTransferredResultWrapper writes header,
     * list and footer values into the view model.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        setupRecyclerView()
        observeViewModelData(owner)
        processTransferredResultWrapper()
        // Passes the scroll container, bottom line and toolbar root from the binding to the view
        // model; any of them may be null if the binding is missing.
        viewModel?.bindScrollViews(
            layoutBinding?.scrollViewContainer,
            layoutBinding?.bottomLine, layoutBinding?.toolbarContainer?.rootView
        )
        // Registers this object so that onAnimationEnd runs when the result area finishes its
        // animation.
        layoutBinding?.paymentInfoContainer?.praResult?.setPayResultAnimationCallback(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Drops only the adapter; the recycler view field and the view models stay referenced
        // until this observer is released.
        recyclerAdapter = null
    }

    /**
     * Processes transferred result from previous activity
     */
    private fun processTransferredResult() {
        // A missing response or a missing view model both end in the failure state
        outcomesResponse?.let { response ->
            DradaRelUploader.uploadQueryResultSuccess(
                DradaRelUploader.buildOrderMap(
                    outcomesParam?.bizExt?.partnerOrder ?: "",
                    outcomesParam?.bizExt?.prePayToken ?: "",
                    outcomesParam?.bizExt?.processToken ?: "",
                    "", GsonHolder.toJson(
                        mapOf(
                            "channelId" to (outcomesParam?.channelId ?: ""),
                            "payOrder" to (outcomesParam?.payOrder ?: ""),
                            "transType" to outcomesParam?.transType.toString(),
                            "isAcrossType" to "false"
                        )
                    ), BizNode.TRANSACTION_RESULT.value,
                    outcomesParam?.bizExt?.contractType, BizResult.SUCCESS.value,
                    TransactionResultStatusCodes.CODE_05_000_0009.statusCode
                )
            )

            // By this point a success report has already been uploaded for any non-null response,
            // whatever its status, built from the param's order tokens with an empty string in
            // place of each missing token.
            PayLogUtil.logInfoWithTag("PayResultInfoObserver", "Processing transferred OutcomesPrePayResponse")

            // 处理签约订阅
            if (outcomesParam?.transType == "SIGN") {
                // For a pure signing flow the signing status decides the screen, not the payment
                // status. When goodsDetail or goodsSignStatus is missing, the empty string matches
                // no branch in updateStatus, so nothing beyond the log line is rendered.
                updateStatus(response.goodsDetail?.goodsSignStatus ?: "", response)
            } else {
                // SIGNANDPAY and every other transType are dispatched on the payment status.
                updateStatus(response.status, response)
            }
            // Sends both the response and the param, serialized to JSON, to the view model after
            // the screen has been rendered.
            viewModel?.submitCredit(
                outcomesParam, GsonHolder.toJson(response),
                GsonHolder.toJson(outcomesParam ?: "")
            )
        } ?: run {
            PayLogUtil.logErrorWithTag("PayResultInfoObserver", "No valid transferred results found")
            // Passing null means showFailResult renders without product data and, for SIGN, leaves
            // the menu item as it was.
            updateStatus("FAIL", null)
        }
    }

    /**
     * Wrapper method for processing transferred result
     */
    private fun processTransferredResultWrapper() {
        processTransferredResult()
    }

    /**
     * Observes data changes in ViewModel
     */
    private fun observeViewModelData(owner: LifecycleOwner) {
        // A non-null header rebuilds the whole adapter, because PaymentDetailAdapter takes the
        // header and footer only through its constructor.
        viewModel?.getCreditInfo()?.observe(owner) { header ->
            if (header != null) updateAdapter()
        }
        // The footer triggers the same full rebuild as the header, so setting both in
        // applyResultData rebuilds the adapter twice.
        viewModel?.getCreditDetail()?.observe(owner) { footer ->
            if (footer != null) updateAdapter()
        }
        // Only pushes rows into the current adapter; a null list is turned into an empty one.
        viewModel?.getCreditList()?.observe(owner) { details ->
            recyclerAdapter?.setDetails(details.orEmpty())
        }
    }

    /**
     * Toggles expanded state of discount details
     */
    private fun toggleDiscountDetails() {
        // The view model's getCreditLoading value serves as the expanded flag for the discount
        // group. A null value counts as false, so the first toggle sets it to true. If
        // getCreditLoading() itself is null, nothing flips and the else branch below runs.
        viewModel?.getCreditLoading()?.let {
            it.value = !(viewModel?.getCreditLoading()?.value ?: false)
        }
        PayLogUtil.logDebug("toggleDiscountDetails: isDiscountDetailsExpanded = ${viewModel?.getCreditLoading()?.value}")
        // Expanded maps to expandGroup(1) and handleClick with "1"; collapsed maps to
        // collapseGroup(1) and handleClick with "2".
        if (viewModel?.getCreditLoading()?.value == true) {
            expandableRecyclerView?.expandGroup(1)
            viewModel?.handleClick(outcomesParam, "1")
        } else {
            expandableRecyclerView?.collapseGroup(1)
            viewModel?.handleClick(outcomesParam, "2")
        }
        // The adapter's animation and group state read the same flag after the flip, so the view
        // and the adapter agree on group 1.
        recyclerAdapter?.animateDiscountExpanded(viewModel?.getCreditLoading()?.value == true)
        recyclerAdapter?.setGroupExpanded(1, viewModel?.getCreditLoading()?.value == true)
    }

    /**
     * Discards the previous adapter and builds a new one from the current header and footer
     * values. If the activity is gone, the old adapter is kept and simply reattached.
     */
    private fun updateAdapter() {
        // Create new adapter
        activityRef?.get()?.let { activity ->
            recyclerAdapter = PaymentDetailAdapter(activity,
                viewModel?.getCreditInfo()?.value,
                viewModel?.getCreditDetail()?.value,
                onDiscountClick = {
                    toggleDiscountDetails()
                })
        }

        // Set adapter to recycler view
        expandableRecyclerView?.adapter = recyclerAdapter
        // Make sure adapter knows about the RecyclerView
        recyclerAdapter?.setRecyclerView(expandableRecyclerView)

        // Update data
        viewModel?.getCreditList()?.value?.let { details ->
            recyclerAdapter?.setDetails(details)
        }

        // Re-apply expanded state if needed
        if (viewModel?.getCreditLoading()?.value == true) {
            // Restoring the expanded state is posted to the view's queue, so it runs after the
            // view has taken the new adapter. Without this, a rebuild would silently collapse an
            // expanded discount group.
            expandableRecyclerView?.post {
                // Make sure both adapter and view are in sync
                recyclerAdapter?.setGroupExpanded(1, true)
                recyclerAdapter?.setDiscountExpanded(true, false)
                expandableRecyclerView?.expandGroup(1)
            }
        }
    }

    /**
     * Only "INIT", "OK" and "FAIL" are handled. Any other value, including null or an empty
     * string, leaves the screen and the share view model's click type untouched.
     */
    private fun updateStatus(status: String?, outcomes: OutcomesPrePayResponse?) {
        PayLogUtil.logInfoWithTag("PayResultInfoObserver", "Switching status to: $status")
        when (status) {
            "INIT" -> {
                // The click type is published before rendering, for whatever observes
                // OutcomesShareViewModel.
                shareViewModel?.getClickType()?.value = "INIT"
                showNoResult()
            }

            "OK" -> {
                shareViewModel?.getClickType()?.value = "OK"
                // With "OK" but a null response, only the click type is set and nothing is
                // rendered.
                if (outcomes != null) {
                    // SIGN and SIGNANDPAY both use the signing-success renderer; every other
                    // transType uses the plain success screen.
                    if (outcomesParam?.transType != "SIGN" && outcomesParam?.transType != "SIGNANDPAY") {
                        showSuccessResult(outcomes)
                    } else {
                        showSignSuccessResult(outcomes)
                    }
                }
            }

            "FAIL" -> {
                shareViewModel?.getClickType()?.value = "FAIL"
                // Accepts a null response; see showFailResult.
                showFailResult(outcomes)
            }
        }
    }

    /**
     * Shows success result
     */
    private fun showSuccessResult(outcomes: OutcomesPrePayResponse) {
        // A notifyStatus of exactly "OK" selects the merchant-shipping variant of the success
        // text; any other value, including null, selects the plain one.
        val resultRes =
            if (outcomes.notifyStatus == "OK") R.string.pay_result_expand_success_notify_merchant_ship else R.string.pay_result_expand_success
        layoutBinding?.paymentInfoContainer?.tvResultState?.text =
            AppContext.getAppContext().getString(resultRes)
        layoutBinding?.paymentInfoContainer?.praResult?.setResultIcon(R.drawable.opay_ft_outcomes_success_icon,"success")
        showAmounts(outcomes.payAmount.toString(),
            layoutBinding?.paymentInfoContainer?.tvPaymentAmount, layoutBinding?.paymentInfoContainer?.tvCurrencySymbol,
            layoutBinding?.paymentInfoContainer?.llProductAmountInfo, false)

        // This screen is reached only when the payment status is "OK", so outcomes.status here is
        // "OK" and product info proceeds to its deduction check.
        showProductInfo(outcomes, outcomes.status ?: "", false)
        // The order-details block and the product-info block are shown alternately. With
        // totalDeductAmount 500, order details are visible and showProductInfo hides product info;
        // with 0 or null, order details are gone and product info is shown.
        layoutBinding?.paymentInfoContainer?.llOrderDetails?.let {
            it.visibility =
                if ((outcomes.totalDeductAmount ?: 0L) <= 0L) View.GONE else View.VISIBLE
        }

        // Arguments are passed as strings, with "0" for a missing amount and "" for a missing
        // name. applyResultData does nothing further when the deduction parses to zero.
        applyResultData(outcomes.goodsDetail?.goodsName ?: "",
            outcomes.goodsDetail?.goodsPrice?.toString() ?: "0",
            outcomes.totalDeductAmount?.toString() ?: "0",
            outcomes.cocoinDetail?.cocoinDeducAmount?.toString() ?: "0",
            outcomes.creditDetail?.creditDeductAmount?.toString() ?: "0",
            outcomes.voucherAmount?.toString() ?: "0",
            outcomes.promotionDiscountAmount?.toString() ?: "0",
            outcomes.channelPromotionAmount?.toString() ?: "0",
            outcomes.paymentName, outcomes.currency,
            outcomes.combineDetail?.goodsName ?: "",
            outcomes.combineDetail?.goodsPrice?.toString() ?: "0",
            outcomes.signOrSignPayResultDesc
        )
        setToolbarMenuVisible(true)
        // May show a toast and upload a trace from the response's toast text.
        showToast(outcomesParam,outcomes)
        // The trace upload is skipped when there is no param; inside the block the captured
        // constructor value is used directly.
        outcomesParam?.let {
            AutoTrace.get().upload(
                OutcomesTraceParams.buildPrePayResultOkParams(outcomes.notifyStatus,
                    AppContext.getAppContext().getString(resultRes),
                    outcomesParam.bizExt.countryCode, outcomesParam.bizExt.source,
                    outcomesParam.bizExt.partnerOrder, outcomesParam.bizExt.processToken,
                    outcomesParam.bizExt.partnerCode
            ))
        }
    }

    /**
     * Shows success result for subscription flow
     */
    private fun showSignSuccessResult(outcomes: OutcomesPrePayResponse) {
        // SIGNANDPAY always keeps the open-success text and a visible menu; only SIGN can switch
        // to the signed-success text.
        var resultRes = R.string.pay_result_open_success
        var isGoodsPrice = false
        if (outcomesParam?.transType == "SIGN") {
            // A SIGN whose goodsPrice is exactly 0 counts as a free signing. The menu item is
            // hidden, isGoodsPrice is set, and later the amount row is hidden and the product row
            // shows the goods name in the price slot. A null goodsDetail or price does not match 0
            // and takes the else branch.
            if (outcomes.goodsDetail?.goodsPrice == 0) {
                setToolbarMenuVisible(false)
                isGoodsPrice = true
                resultRes = R.string.opay_paysub_signed_success
            } else {
                setToolbarMenuVisible(true)
            }
            // For SIGN the signing status that led here is passed along, so product info continues
            // past its status check.
            showProductInfo(outcomes, outcomes.goodsDetail?.goodsSignStatus ?: "", true)
        } else {
            PayLogUtil.logInfoWithTag("PayResultInfoObserver", "Handling pre-pay-sign result OK")
            setToolbarMenuVisible(true)
            // SIGNANDPAY reached this screen on the payment status, but product info is gated on
            // the signing status. Product rows appear only if goodsSignStatus is also "OK".
            showProductInfo(outcomes, outcomes.goodsDetail?.goodsSignStatus ?: "", false)
        }

        layoutBinding?.paymentInfoContainer?.tvResultState?.text =
            AppContext.getAppContext().getString(resultRes)
        layoutBinding?.paymentInfoContainer?.praResult?.setResultIcon(R.drawable.opay_ft_outcomes_success_icon,"success")
        showAmounts(outcomes.payAmount.toString(),
            layoutBinding?.paymentInfoContainer?.tvPaymentAmount, layoutBinding?.paymentInfoContainer?.tvCurrencySymbol,
            layoutBinding?.paymentInfoContainer?.llProductAmountInfo, isGoodsPrice)
        // Uses the same rule as the success screen: order details appear only for a positive total
        // deduction.
        layoutBinding?.paymentInfoContainer?.llOrderDetails?.let {
            it.visibility =
                if ((outcomes.totalDeductAmount ?: 0L) > 0L) View.VISIBLE else View.GONE
        }
        applyResultData(outcomes.goodsDetail?.goodsName ?: "",
            outcomes.goodsDetail?.goodsPrice?.toString() ?: "0",
            outcomes.totalDeductAmount?.toString() ?: "0",
            outcomes.cocoinDetail?.cocoinDeducAmount?.toString() ?: "0",
            outcomes.creditDetail?.creditDeductAmount?.toString() ?: "0",
            outcomes.voucherAmount?.toString() ?: "0",
            outcomes.promotionDiscountAmount?.toString() ?: "0",
            outcomes.channelPromotionAmount?.toString() ?: "0",
            outcomes.paymentName, outcomes.currency,
            outcomes.combineDetail?.goodsName ?: "",
            outcomes.combineDetail?.goodsPrice?.toString() ?: "0",
            outcomes.signOrSignPayResultDesc
        )
        // A non-empty login ID in freePwdDetail shows a toast naming the channel and the ID. In
        // the China flavor the method returns here, which also skips the check below.
        if (!outcomes.freePwdDetail?.channelUserLoginId.isNullOrEmpty()) {
            if (BizHelper.isFlavorChina()) return
            ToastUtil.showToast(
                AppContext.getAppContext().getString(
                    R.string.pay_result_open_free_pass_sccuess_msg,
                    outcomesParam?.bizExt?.channelName, outcomes.freePwdDetail?.channelUserLoginId
                )
            )
        }
        // Checked independently of the freePwdDetail ID, so outside the China flavor two toasts
        // can be shown when both IDs are present.
        if (outcomes.channelUserLoginId.isNotEmpty()) {
            if (BizHelper.isFlavorChina()) return
            ToastUtil.showToast(
                AppContext.getAppContext().getString(
                    R.string.pay_result_open_free_pass_sccuess_msg,
                    outcomesParam?.bizExt?.channelName, outcomes.channelUserLoginId
                )
            )
        }
    }

    /**
     * Shows failure result
     */
    private fun showFailResult(outcomes: OutcomesPrePayResponse?) {
        // The text and the menu rule depend only on transType; SIGN gets the sign-specific failure
        // text.
        val resultRes =
            if (outcomesParam?.transType == "SIGN") R.string.pay_result_only_sign_fail else R.string.pay_result_expand_fail
        if (outcomesParam?.transType == "SIGN") {
            outcomes?.let {
                // For SIGN the menu item stays visible unless goodsPrice is exactly 0; a missing
                // goodsDetail gives null, which differs from 0, so the item is shown.
                setToolbarMenuVisible(it.goodsDetail?.goodsPrice != 0)
            }
        } else {
            setToolbarMenuVisible(true)
        }
        // Order details are always hidden on failure, whatever the deduction amount.
        layoutBinding?.paymentInfoContainer?.llOrderDetails?.visibility = View.GONE
        layoutBinding?.paymentInfoContainer?.tvResultState?.text =
            AppContext.getAppContext().getString(resultRes)
        layoutBinding?.paymentInfoContainer?.praResult?.setResultIcon(R.drawable.opay_lib_ui_fail_icon,"fail")
        // Only the amount and symbol views are hidden here; their container's visibility is left
        // as it was.
        layoutBinding?.paymentInfoContainer?.tvPaymentAmount?.visibility = View.GONE
        layoutBinding?.paymentInfoContainer?.tvCurrencySymbol?.visibility = View.GONE

        // The response's own status is passed, not the signing status, so product info shows on a
        // failure screen only if that status is "OK".
        showProductInfo(outcomes, outcomes?.status ?: "", false)
    }

    /**
     * Shows no result placeholder
     */
    private fun showNoResult() {
        // The no-result text differs for SIGN; the amount, order details, menu item and product
        // info are all hidden.
        val resultRes =
            if (outcomesParam?.transType == "SIGN") R.string.pay_result_auto_renew_sub_ongoning_msg else R.string.receive_result_need
        layoutBinding?.paymentInfoContainer?.tvCurrencySymbol?.visibility = View.GONE
        layoutBinding?.paymentInfoContainer?.tvPaymentAmount?.visibility = View.GONE
        layoutBinding?.paymentInfoContainer?.tvResultState?.text =
            AppContext.getAppContext().getString(resultRes)
        layoutBinding?.paymentInfoContainer?.praResult?.setResultIcon(R.drawable.opay_ft_outcomes_noresult_icon,"noResult")
        layoutBinding?.paymentInfoContainer?.llOrderDetails?.visibility = View.GONE
        setToolbarMenuVisible(false)

        // An empty status fails the "OK" check in showProductInfo, so the product block is hidden.
        showProductInfo(null, "", false)
    }

    /**
     * 隐藏或显示菜单
     */
    private fun setToolbarMenuVisible(isVisible: Boolean) {
        // Looks the toolbar up through the activity rather than the binding, so nothing happens
        // once the activity is gone or the view is absent.
        activityRef?.get()?.findViewById<COUIToolbar>(R.id.opay_libui_toolbar)?.let { toolbar ->
            toolbar.menu?.let {
                // Only the first menu item is toggled; an empty menu is a no-op.
                val menuItem = if (it.size() > 0) it.getItem(0) else null
                menuItem?.isVisible = isVisible
            }
        }
    }

    /**
     * Shows or hides product information based on status
     */
    private fun showProductInfo(outcomes: OutcomesPrePayResponse?, status: String, isGoodsPrice: Boolean) {
        PayLogUtil.logInfoWithTag("PayResultInfoObserver", "showProductInfo outcomes?.status:${outcomes?.status}")
        // Two gates run before anything is shown. A status other than "OK" hides the block, and so
        // does a positive total deduction. With status "OK" and totalDeductAmount 0 or null, the
        // block is shown and filled from the response.
        if ("OK" != status) {
            layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.root?.visibility =
                View.GONE
            return
        }

        if ((outcomes?.totalDeductAmount ?: 0L) > 0L) {
            PayLogUtil.log("totalDeductAmount >0 return")
            layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.root?.visibility =
                View.GONE
            return
        }

        layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.root?.visibility =
            View.VISIBLE
        // With a null response the block is made visible but none of its rows are updated.
        outcomes?.let {
            showAmountInfo(it, isGoodsPrice)
            showCombineAmount(it)
            showSignDesc(it)
            // The payment-method row is left as it was in the free-signing case.
            if (!isGoodsPrice) showPaymentName(it)
        }
    }

    /**
     * Shows amount information
     */
    private fun showAmountInfo(outcomes: OutcomesPrePayResponse, isGoodsPrice: Boolean) {
        // A missing goodsDetail or price is treated as "0".
        val originalPrice = CurrencyHelper.parseAmount(
            outcomes.goodsDetail?.goodsPrice?.toString() ?: "0"
        )
        // compareTo ignores scale, so "0.00" also counts as no amount; equals would not.
        val hasAmount = originalPrice.compareTo(BigDecimal.ZERO) != 0
        PayLogUtil.logInfoWithTag("PayResultInfoObserver", "hasAmount:$hasAmount")

        if (hasAmount) {
            layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.llProductInfo?.visibility =
                View.VISIBLE
            // In the China flavor the price shows as ¥ followed by the plain number. Elsewhere it
            // shows as the response currency, a tab, then BigDecimal.toString, which may use
            // exponent notation where toPlainString does not.
            val priceText = if (BizHelper.isFlavorChina()) {
                "¥${originalPrice.toPlainString()}"
            } else {
                "${outcomes.currency}\t${originalPrice}"
            }
            layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.tvOriginalPrice?.text =
                priceText
        } else {
            layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.llProductInfo?.visibility =
                View.GONE
        }

        // A null or empty goods name leaves the name view's previous text in place.
        if (!outcomes.goodsDetail?.goodsName.isNullOrEmpty()) {
            layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.tvProductName?.text =
                outcomes.goodsDetail?.goodsName

            // In the free-signing case the row is repurposed: it is forced visible even though the
            // price is zero, the label becomes the expend_product text, and the price slot shows
            // the goods name.
            if (isGoodsPrice) {
                layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.llProductInfo?.visibility =
                    View.VISIBLE
                layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.tvProductName?.text =
                    AppContext.getAppContext().getString(R.string.expend_product)
                layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.tvOriginalPrice?.text =
                    outcomes.goodsDetail?.goodsName
            }
        }
    }

    /**
     * Shows combined amount information
     */
    private fun showCombineAmount(outcomes: OutcomesPrePayResponse) {
        // The combined-product name is written only when present; otherwise the earlier text
        // stays.
        if (!outcomes.combineDetail?.goodsName.isNullOrEmpty()) {
            layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.combineProductInfo?.tvCombineName?.text =
                outcomes.combineDetail?.goodsName
        }

        val goodsPrice =
            CurrencyHelper.parseAmount(
                outcomes.combineDetail?.goodsPrice?.toString() ?: "0"
            )
        // The row's visibility depends on the combined price alone. A name with a zero price stays
        // hidden, for example "0.00" parses to zero and hides the row.
        val hasCombineAmount = goodsPrice.compareTo(BigDecimal.ZERO) != 0

        PayLogUtil.logInfoWithTag("PayResultInfoObserver", "hasCombineAmount:$hasCombineAmount")
        if (hasCombineAmount) {
            layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.combineProductInfo?.root?.visibility =
                View.VISIBLE
            // Uses the same formatting rule as showAmountInfo: ¥ and the plain string in the China
            // flavor, otherwise the currency, a tab and toString.
            val priceText = if (BizHelper.isFlavorChina()) {
                "¥${goodsPrice.toPlainString()}"
            } else {
                "${outcomes.currency}\t${goodsPrice}"
            }
            layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.combineProductInfo?.tvCombineOriginalPrice?.text =
                priceText
        } else {
            layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.combineProductInfo?.root?.visibility =
                View.GONE
        }
    }

    private fun showToast(outcomesParam: OutcomesParam?, outcome: OutcomesPrePayResponse?) {
        // Does nothing for a null response or an empty toast.
        if (outcome != null && !TextUtils.isEmpty(outcome.toast)) {
            ToastUtil.showToast(outcome.toast)
            // The toast is shown first. The elvis return then exits the whole method when bizExt
            // is null, so only the trace upload is skipped.
            outcomesParam?.let {param ->
                val biz = param.bizExt?:return
                AutoTrace.get().upload(
                    OutcomesTraceParams.buildEasypayResultToastParams(outcome.paymentCode,"",
                        outcome.toast?:"",
                        "", biz.partnerOrder,biz.processToken,
                    "outComeScene"))
            }
        }
    }

    /**
     * Shows payment method name
     */
    private fun showPaymentName(outcomes: OutcomesPrePayResponse) {
        // An empty or null payment name hides the whole method row instead of showing the label
        // alone.
        val hasPaymentName = !TextUtils.isEmpty(outcomes.paymentName)
        if (hasPaymentName) {
            layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.paymentMethodInfoContainer?.visibility =
                View.VISIBLE
            layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.tvPaymentMethodLabel?.text =
                AppContext.getAppContext().getString(R.string.pay_result_payment_method)
            layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.tvPaymentMethod?.text =
                outcomes.paymentName
        } else {
            layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.paymentMethodInfoContainer?.visibility =
                View.GONE
        }
    }

    /**
     * Shows product description
     */
    private fun showSignDesc(outcomes: OutcomesPrePayResponse) {
        // Both signing and non-signing results show this description whenever it is non-empty.
        val descText = outcomes.signOrSignPayResultDesc
        val hasDesc = !TextUtils.isEmpty(descText)
        if (hasDesc) {
            layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.productDescriptionLayout?.visibility =
                View.VISIBLE
            layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.tvProductDescriptionDesc?.text =
                descText
        } else {
            layoutBinding?.paymentInfoContainer?.layoutProductInfoInfo?.productDescriptionLayout?.visibility =
                View.GONE
        }
    }

    /**
     * Shows amount and currency symbol
     */
    private fun showAmounts(
        amount: String?,
        tvPaymentAmount: TextView?,
        tvCurrencySymbol: TextView?,
        container: LinearLayout?, isGoodsPrice: Boolean,
    ) {
        // A null or empty amount hides the whole container, including the symbol.
        if (amount.isNullOrEmpty()) {
            container?.visibility = View.GONE
            return
        }

        val amountValue = CurrencyHelper.parseAmount(amount)
        // A zero amount is hidden only for the free-signing case. With isGoodsPrice false, an
        // amount of "0" still shows, scaled by CurrencyHelper.
        if (amountValue.compareTo(BigDecimal.ZERO) == 0 && isGoodsPrice) {
            container?.visibility = View.GONE
            return
        }
        container?.visibility = View.VISIBLE
        // The parsed value is converted back to a string, rescaled, and printed without exponent
        // notation.
        tvPaymentAmount?.text = CurrencyHelper.scaleDecimal(amountValue.toString()).toPlainString()

        // Outside the China flavor the symbol comes from the param's bizExt currency, not from the
        // response's currency, and is empty when that is missing.
        tvCurrencySymbol?.text = if (BizHelper.isFlavorChina()) {
            "¥"
        } else {
            outcomesParam?.bizExt?.currency ?: ""
        }
    }


    /**
     * Applies result data to UI
     */
    private fun applyResultData(
        goodsName: String?,
        goodsPrice: String?,
        discountAmount: String?,
        cocoinDeducAmount: String?,
        creditDeductAmount: String?,
        voucherAmount: String?, promotionDiscountAmount: String?,
        channelPromotionAmount: String?, paymentName: String?,
        currency: String?, combineName: String?,
        combinePrice: String?, notifyDesc: String?,
    ) {
        // Here discountAmount is the response's total deduction; null is treated as "0".
        val decimalDiscountAmount = CurrencyHelper.scaleDecimal(discountAmount ?: "0")
        // With no deduction nothing is written to the view model, so the observers never rebuild
        // the adapter and the one from setupRecyclerView stays in place.
        if (decimalDiscountAmount.compareTo(BigDecimal.ZERO) == 0) return
        // The detail rows are computed from the individual deduction parts before the header is
        // written; the result is null when the view model is unavailable.
        val calculateCreditDiscountAmount = viewModel?.queryCreditList(
            cocoinDeducAmount, creditDeductAmount,
            voucherAmount, promotionDiscountAmount,
            channelPromotionAmount, currency
        )

        // The header is written first, then the list, then the footer. The header and footer
        // writes each rebuild the adapter through the observers, while the list write only
        // refreshes rows.
        setResultData(
            goodsName, goodsPrice, discountAmount, currency,
            combineName, combinePrice, notifyDesc
        )
        calculateCreditDiscountAmount?.let {
            setDetailList(it)
        }
        // A null payment name is written as an empty footer name, which still counts as a non-null
        // footer for the observer.
        setPaymentName(paymentName ?: "")
    }

    /**
     * Updates payment result data in ViewModel
     */
    private fun setResultData(
        goodsName: String?,
        goodsPrice: String?,
        payAmount: String?,
        currency: String?,
        combineName: String?,
        combinePrice: String?,
        resultDesc: String?,
    ) {

        // The header's third argument receives the total deduction string passed in as payAmount,
        // not the paid amount.
        viewModel?.getCreditInfo()?.value = PaymentInfoHeader(goodsName.orEmpty(),
            goodsPrice ?: "0",
            payAmount,
            currency,
            combineName,
            combinePrice,
            resultDesc)
    }

    /**
     * Updates details list in ViewModel
     */
    private fun setDetailList(detailList: List<PaymentInfoItem>) {
        // The observer in observeViewModelData passes the rows to the current adapter.
        viewModel?.getCreditList()?.value = detailList
    }

    /**
     * Updates the payment name footer in ViewModel
     */
    private fun setPaymentName(paymentName: String) {
        // Replaces the footer each time; the footer observer then rebuilds the adapter.
        viewModel?.getCreditDetail()?.value = PaymentInfoFooter(paymentName)
    }

    /**
     * Sets up the RecyclerView for credit details
     */
    private fun setupRecyclerView() {
        // Must run before observeViewModelData, since updateAdapter and the list observer rely on
        // this field.
        expandableRecyclerView = layoutBinding?.paymentInfoContainer?.payInfoRecyclerView

        // The initial adapter uses whatever header and footer the shared view model already holds,
        // which may be null on a first launch.
        activityRef?.get()?.let { activity ->
            recyclerAdapter = PaymentDetailAdapter(activity,
                viewModel?.getCreditInfo()?.value, viewModel?.getCreditDetail()?.value,
                onDiscountClick = { toggleDiscountDetails() })
        }

        expandableRecyclerView?.apply {
            // A new anonymous layout manager is created on each setup, bound to the recycler
            // view's context.
            layoutManager = object : COUILinearLayoutManager(context) {
                override fun m(): Boolean {
                    return false
                }
            }

            ViewCompat.setNestedScrollingEnabled(this, true)
            setHasFixedSize(true)
            setItemViewCacheSize(20)
            isDrawingCacheEnabled = true
            drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
            adapter = recyclerAdapter
            // The adapter is told about the recycler view after it is attached, the same order
            // updateAdapter uses.
            recyclerAdapter?.setRecyclerView(expandableRecyclerView)
        }

        // Group clicks report handled and child clicks report unhandled; group 1 is expanded and
        // collapsed by toggleDiscountDetails instead.
        expandableRecyclerView?.setOnGroupClickListener { parent, v, groupPosition, id -> true }
        expandableRecyclerView?.setOnChildClickListener { parent, v, groupPosition, childPosition, id -> false }
    }

    override fun onAnimationEnd() {
        // Marks the first half of the share status as true and keeps whatever second half was
        // already stored, which is null if no status was set.
        val result = Pair(true, shareViewModel?.getShareStatus()?.value?.second)
        shareViewModel?.getShareStatus()?.value = result
    }
}
