/*
 * Shows a full-screen dialog that offers a marketing quick-pay item, built from a
 * `MarketingQuickPay`, with an `OutcomesParam` supplying the order data used for tracking.
 * `onViewCreated` fills the views through `initAcrossData` and then uploads an exposure event
 * through `showTrace`. The open button dismisses the dialog, sends a click event and a
 * transaction-result record, reports success through `OutcomesHelper`, and opens the marketing
 * link. Before that click can happen, `setPaymentCode` has already added a payment code to the
 * link. Both fields are set only by the secondary constructor and are never written to arguments
 * or saved state, so `onCreate` dismisses any instance restored from saved state.
 */
package com.oplus.pay.outcomes.ui

import app.analytics.PayTrackParams
import android.app.UiModeManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import app.ui.binding.OpenQuickPayAcrossBinding
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.SignEntrance
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.marketing.model.response.MarketingQuickPay
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionResultStatusCodes
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.platform.usercenter.trace.rumtime.AutoTrace
import button.ButtonHelper
import json.GsonHolder
import app.log.logEvent
import dravidor.DradaRelUploader
import app.widget.DebouncedClickListener

/**
 * The empty primary constructor is the one the fragment framework uses when it recreates the
 * dialog, so both fields stay null in that case.
 */
class OutcomesOpenQuickPayAcrossFragment() : DialogFragment() {

    private lateinit var binding: OpenQuickPayAcrossBinding
    /**
     * When this is null, `initAcrossData` binds nothing and attaches no click listeners.
     */
    private var quickPay: MarketingQuickPay? = null
    /**
     * Every tracking field falls back to an empty string, or "0" for `isLogin`, when this is null.
     */
    private var outcomesParam: OutcomesParam? = null

    constructor(
        quickPay: MarketingQuickPay?,
        outcomesParam: OutcomesParam?
    ) : this() {
        this.quickPay = quickPay
        this.outcomesParam = outcomesParam
    }

    /**
     * Runs only while the fragment is attached and not being removed. `binding` is lateinit, so
     * this must run after `onCreateView` has inflated it.
     */
    private fun initAcrossData() {
        if (isAdded && !isDetached && !isRemoving) {
            quickPay?.let {
                binding.toolbar.apply {
                    title = it.title
                    setIsTitleCenterStyle(true)
                }
                binding.descriptionText.text = it.desc
                binding.openButton.text = it.openButton
                binding.closeButton.text = it.closeButton
                ButtonHelper(binding.openButton, 0)
                ButtonHelper(binding.closeButton, 5)
                loadImage(binding.imageView, it)
                // Rewrites the first link URL in place, so the link that `openMarketingLink` opens
                // later already carries the payment code.
                setPaymentCode(it)

                // The 500 ms debounce drops repeated taps, so a double tap does not report the
                // result or open the link twice.
                binding.openButton.setOnClickListener(DebouncedClickListener(500L) {
                    //先dismissAllowingStateLoss记录埋点
                    dismissAllowingStateLoss()
                    clickTrace()
                    outcomesParam?.let { outcomesParam ->
                        //transactionResult设置CODE_SUCCESS
                        OutcomesHelper.notifyResultInner(outcomesParam, OutcomesCode.CODE_SUCCESS)
                    }
                    //再去跳转
                    activity?.let {
                        // The `trackId` falls back to an empty string when it is missing, and
                        // `bizExt` is passed as null when there is no `outcomesParam`.
                        MarketingManager.openMarketingLink(
                            it,
                            quickPay?.openButtonLinkInfo!!,
                            quickPay?.trackId.orEmpty(),
                            outcomesParam?.bizExt
                        )

                    }

                })
                // The close button only dismisses the dialog; it sends no trace and reports no
                // result.
                binding.closeButton.setOnClickListener(DebouncedClickListener(500L) {
                    dismissAllowingStateLoss()
                })
            }
        }
    }

    /**
     * Uses the same guard and argument order as `showTrace` but builds a button event; the fixed
     * empty strings fill argument positions that this dialog does not supply.
     */
    private fun clickTrace() {
        if (isAdded && !isDetached && !isRemoving) {
            AutoTrace.get().upload(
                PayTrackParams.buildQuickDialogButtonEvent(
                    outcomesParam?.bizExt?.processToken ?: "",
                    outcomesParam?.bizExt?.partnerOrder ?: "",
                    outcomesParam?.bizExt?.partnerCode ?: "",
                    outcomesParam?.bizExt?.countryCode ?: "",
                    outcomesParam?.bizExt?.currency ?: "",
                    outcomesParam?.bizExt?.actualAmount ?: "",
                    outcomesParam?.bizExt?.source ?: "",
                    outcomesParam?.bizExt?.appPackage ?: "",
                    outcomesParam?.bizExt?.productName ?: "",
                    BizHelper.getVersionName(),
                    "",
                    "",
                    outcomesParam?.bizExt?.isLogin ?: "0",
                    "",
                    "",
                    "",
                    "",
                    outcomesParam?.bizExt?.screenType ?: "",
                    quickPay?.trackId ?: ""
                )
            )
            // The transaction-result record is logged locally and uploaded only when order data
            // exists. Its output field is the JSON form of this map, with `isAcrossType` stored as
            // the string "true".
            outcomesParam?.let { outcomesParam ->
                val bizResultMap = mutableMapOf<String, Any?>()
                bizResultMap["channelId"] = outcomesParam.channelId
                bizResultMap["payOrder"] = outcomesParam.payOrder
                bizResultMap["transType"] = outcomesParam.transType.toString()
                bizResultMap["isAcrossType"] = true.toString()
                val orderMap = DradaRelUploader.buildOrderMap(
                    order = outcomesParam.bizExt.partnerOrder,
                    prePayToken = outcomesParam.bizExt.prePayToken.orEmpty(),
                    processToken = outcomesParam.bizExt.processToken,
                    outputResult = GsonHolder.toJson(bizResultMap),
                    bizNode = BizNode.TRANSACTION_RESULT.value,
                    type = outcomesParam.bizExt.contractType,
                    bizResult = BizResult.WARN.value,
                    bizCode = TransactionResultStatusCodes.CODE_05_000_0006.statusCode,
                )
                PayLogUtil.logEvent("OutcomesOpenQuickPayAcrossFragment", orderMap)
                DradaRelUploader.uploadTransactionResult(orderMap)
            }

        }
    }

    /**
     * Returns without loading when there is no context or no `UiModeManager`. Only
     * `MODE_NIGHT_YES` selects the dark image; every other night mode, including auto, loads the
     * light one.
     */
    private fun loadImage(imageView: ImageView, quickPayInfoBean: MarketingQuickPay) {
        val uiModeManger: UiModeManager =
            context?.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager ?: return
        if (uiModeManger.nightMode == UiModeManager.MODE_NIGHT_YES) {
            ImageLoader.loadImage(imageView, quickPayInfoBean.darkModeUrl)
        } else {
            ImageLoader.loadImage(imageView, quickPayInfoBean.lightModeUrl)
        }
    }

    private fun setPaymentCode(quickPay: MarketingQuickPay) {
        if (quickPay.openButtonLinkInfo.linkDetail.isNotEmpty()) {
            val linkUrl = quickPay.openButtonLinkInfo.linkDetail[0].linkUrl
            // If the URL already contains the key, it is left unchanged, so calling this again
            // after the view is recreated does not append the parameters twice.
            if (linkUrl.contains("key_payment_code")) return
            quickPay.openButtonLinkInfo.linkDetail[0].linkUrl =
                linkUrl + (if (linkUrl.contains("?")) "&" else "?") + "key_payment_code=" + quickPay.paymentCode + "&key_type=" + SignEntrance.PAY_RESULT_PASTER_POPOVER_PULL_ASSET.type
        }
    }

    /**
     * Exposure event, sent once for each `onViewCreated`. It carries the same fields and fallbacks
     * as the click event in `clickTrace`.
     */
    private fun showTrace() {
        if (isAdded && !isDetached && !isRemoving) {
            AutoTrace.get().upload(
                PayTrackParams.buildQuickDialogEvent(
                    outcomesParam?.bizExt?.processToken ?: "",
                    outcomesParam?.bizExt?.partnerOrder ?: "",
                    outcomesParam?.bizExt?.partnerCode ?: "",
                    outcomesParam?.bizExt?.countryCode ?: "",
                    outcomesParam?.bizExt?.currency ?: "",
                    outcomesParam?.bizExt?.actualAmount ?: "",
                    outcomesParam?.bizExt?.source ?: "",
                    outcomesParam?.bizExt?.appPackage ?: "",
                    outcomesParam?.bizExt?.productName ?: "",
                    BizHelper.getVersionName(),
                    "",
                    "",
                    outcomesParam?.bizExt?.isLogin ?: "0",
                    "",
                    "",
                    "",
                    "",
                    outcomesParam?.bizExt?.screenType ?: "",
                    quickPay?.trackId ?: ""
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NORMAL,
            R.style.opay_ft_outcomes_full_screen_dialog
        )
        // A restored instance has neither field set, so it is dismissed immediately instead of
        // showing an empty dialog.
        savedInstanceState?.let {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = OpenQuickPayAcrossBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The window flags hide the status and navigation bars and use sticky immersive mode. The
     * window fills the screen, with a padding of 20 dp at the sides and 12 dp at the top and
     * bottom; the variable names do not match these values.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            it.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            it.context?.let { context ->
                val padding40 = DisplayUtil.dpToPx(context, 20f)
                val padding24 = DisplayUtil.dpToPx(context, 12f)
                it.decorView.setPadding(padding40, padding24, padding40, padding24)
            }
            // A transparent window background leaves only the inflated layout visible around the
            // padding.
            it.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Applies the same decor padding again once the dialog is shown, but only if the fragment
        // is still attached at that moment.
        dialog?.setOnShowListener {
            if (isAdded && !isDetached) {
                val window = dialog?.window
                val decorView = window?.decorView
                context?.let {
                    val padding40 = DisplayUtil.dpToPx(it, 20f)
                    val padding24 = DisplayUtil.dpToPx(it, 12f)
                    decorView?.setPadding(padding40, padding24, padding40, padding24)
                }
            }
        }
        // Binding runs before the exposure trace, and both rely on `binding` having been inflated
        // in `onCreateView`.
        initAcrossData()
        showTrace()
    }

}
