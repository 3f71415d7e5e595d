/*
 * Shows a bottom panel that offers to turn on quick pay, filled from a MarketingQuickPay and an
 * OutcomesParam handed in through the secondary constructor. When the view is created, initData
 * fills the toolbar, text, buttons and a day or night image, then showTrace reports an exposure
 * event. setPaymentCode first rewrites the first open-button link so that it carries the payment
 * code. A click on the open button dismisses the parent panel, reports a click event and
 * transaction record, and opens that rewritten link. The data lives only in fields, so a recreated
 * instance closes itself instead of rendering.
 */
package com.oplus.pay.outcomes.ui

import android.app.UiModeManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.ui.binding.OpenQuickPayBinding
import button.ButtonHelper
import app.widget.DebouncedClickListener
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.panel.COUIPanelFragment
import com.coui.appcompat.panel.e_2
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.SignEntrance
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.marketing.model.response.MarketingQuickPay
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionResultStatusCodes
import com.oplus.pay.outcomes.OutcomesParam
import com.platform.usercenter.trace.rumtime.AutoTrace
import json.GsonHolder
import app.log.logEvent
import dravidor.DradaRelUploader
import app.analytics.PayTrackParams

/**
 * @description 快速支付 开启插入付款码弹框
 */
class OutcomesOpenQuickPayFragment() : COUIPanelFragment() {
    /**
     * Assigned in onCreateView, so initData must only run after onCreateView.
     */
    private lateinit var mOpenQuickPayBinding: OpenQuickPayBinding
    /**
     * When null, initData leaves the layout unfilled and sets no click listeners, but showTrace
     * still uploads with an empty trackId.
     */
    private var mMarketingQuickPay: MarketingQuickPay? = null
    /**
     * Source of every bizExt value sent in traces and passed to the marketing link; when null,
     * those values become empty strings, and isLogin becomes "0".
     */
    private var mOutcomesParam: OutcomesParam? = null

    /**
     * The only way these values reach the fragment, and they are not written to the arguments
     * bundle, so a framework recreation through the no-argument constructor leaves both fields
     * null.
     */
    constructor(
        mMarketingQuickPay: MarketingQuickPay?,
        mOutcomesParam: OutcomesParam?
    ) : this() {
        this.mMarketingQuickPay = mMarketingQuickPay
        this.mOutcomesParam = mOutcomesParam
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null state means the fragment was recreated and has lost its data, so it closes
        // the parent panel rather than show an empty prompt.
        if (savedInstanceState != null) {
            dismissFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mOpenQuickPayBinding = OpenQuickPayBinding.inflate(inflater, container, false)
        return mOpenQuickPayBinding.root
    }

    /**
     * The exposure trace is sent after filling the views, and it is sent even when the marketing
     * data is null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        showTrace()
    }

    /**
     * Closes the panel only when the parent fragment is an e_2; with any other parent, or none,
     * this does nothing.
     */
    private fun dismissFragment() {
        val parentFragment = parentFragment
        if (parentFragment is e_2) {
            parentFragment.dismiss()
        }
    }

    private fun initData() {
        mMarketingQuickPay?.let { data ->
            val toolbar = mOpenQuickPayBinding.root.findViewById<COUIToolbar>(R.id.toolbar)
            toolbar.title = data.title
            toolbar.setIsTitleCenterStyle(true)

            mOpenQuickPayBinding.descriptionText.text = data.desc
            mOpenQuickPayBinding.openButton.text = data.openButton
            mOpenQuickPayBinding.closeButton.text = data.closeButton

            // Large screens get the component_space_L bottom margin under the buttons, and other
            // screens get control_space_S; the params are set back so the new margin applies.
            val LLpointParams =
                mOpenQuickPayBinding.buttonLayout.layoutParams as LinearLayout.LayoutParams
            if (DeviceInfoHelper.isLargeScreen(requireContext())) {
                LLpointParams.bottomMargin =
                    resources.getDimensionPixelSize(R.dimen.opay_lib_ui_os_pay_component_space_L)
            } else {
                LLpointParams.bottomMargin =
                    resources.getDimensionPixelSize(R.dimen.opay_lib_ui_os_pay_control_space_S)
            }
            mOpenQuickPayBinding.buttonLayout.layoutParams = LLpointParams

            val openButton: COUIButton = mOpenQuickPayBinding.openButton
            ButtonHelper(openButton, 0)
            val closeButton: COUIButton = mOpenQuickPayBinding.closeButton
            ButtonHelper(closeButton, 5)

            // setPaymentCode changes openButtonLinkInfo in place before the click listener is
            // attached, so the link opened on click already holds the payment code.
            loadImage(mOpenQuickPayBinding.imageView, data)
            // The open button handler dismisses the panel, sends clickTrace, and then opens the
            // link, with clicks debounced to 500 ms.
            setPaymentCode(data)
            // 打开营销链接
            openButton.setOnClickListener(DebouncedClickListener(500L, doClick = {
                dismissFragment()
                clickTrace()
                MarketingManager.openMarketingLink(
                    requireActivity(), mMarketingQuickPay?.openButtonLinkInfo!!,
                    mMarketingQuickPay?.trackId ?: "", mOutcomesParam?.bizExt
                )
            }))

            // Closing only dismisses the panel; it sends no trace.
            closeButton.setOnClickListener(DebouncedClickListener(500L, doClick = {
                dismissFragment()
            }))
        }
    }

    /**
     * 加载图片
     */
    private fun loadImage(imageView: ImageView, marketingQuickPay: MarketingQuickPay) {
        // When the service is not a UiModeManager, no image is loaded at all.
        val uiModeService = requireContext().getSystemService(Context.UI_MODE_SERVICE)
        if (uiModeService is UiModeManager) {
            // Only MODE_NIGHT_YES picks the dark URL; any other night mode value, such as auto,
            // loads the light URL.
            if (uiModeService.nightMode == UiModeManager.MODE_NIGHT_YES) {
                //深色模式
                ImageLoader.loadImage(
                    imageView, marketingQuickPay.darkModeUrl
                )
            } else {
                //浅色模式
                ImageLoader.loadImage(
                    imageView, marketingQuickPay.lightModeUrl
                )
            }
        }
    }

    /**
     * Rewrites only linkDetail[0]; an empty detail list leaves the link unchanged.
     */
    private fun setPaymentCode(marketingQuickPay: MarketingQuickPay) {
        if (marketingQuickPay.openButtonLinkInfo.linkDetail.isNotEmpty()) {
            val h5Url =
                (marketingQuickPay.openButtonLinkInfo.linkDetail)[0].linkUrl
            // The contains check keeps the parameters from being added twice. For example, "a/b"
            // becomes "a/b?key_payment_code=C&key_type=T", and "a/b?x=1" becomes
            // "a/b?x=1&key_payment_code=C&key_type=T".
            if (!h5Url.contains("key_payment_code")) {
                (marketingQuickPay.openButtonLinkInfo.linkDetail)[0].linkUrl =
                    "$h5Url${if (h5Url.contains("?")) "&" else "?"}key_payment_code=${marketingQuickPay.paymentCode}&key_type=${SignEntrance.PAY_RESULT_PASTER_POPOVER_PULL_ASSET.type}"
            }
        }
    }

    /**
     * 曝光统计
     */
    private fun showTrace() {
        // The blank arguments fill slots that this event does not use; the argument order must
        // match what buildQuickDialogEvent expects.
        val autoTracer = AutoTrace.get()
        val param = PayTrackParams.buildQuickDialogEvent(
            mOutcomesParam?.bizExt?.processToken ?: "",
            mOutcomesParam?.bizExt?.partnerOrder ?: "",
            mOutcomesParam?.bizExt?.partnerCode ?: "",
            mOutcomesParam?.bizExt?.countryCode ?: "",
            mOutcomesParam?.bizExt?.currency ?: "",
            mOutcomesParam?.bizExt?.actualAmount ?: "",
            mOutcomesParam?.bizExt?.source ?: "",
            mOutcomesParam?.bizExt?.appPackage ?: "",
            mOutcomesParam?.bizExt?.productName ?: "",
            BizHelper.getVersionName(),
            "",
            "",
            mOutcomesParam?.bizExt?.isLogin ?: "0",
            "",
            "",
            "",
            "",
            mOutcomesParam?.bizExt?.screenType ?: "",
            mMarketingQuickPay?.trackId ?: ""
        )
        autoTracer.upload(param)
    }

    /**
     * 点击打开付款码埋点统计
     */
    private fun clickTrace() {
        // Sends the same values as showTrace, but through the button-click event builder.
        val autoTracer = AutoTrace.get()
        val param = PayTrackParams.buildQuickDialogButtonEvent(
            mOutcomesParam?.bizExt?.processToken ?: "",
            mOutcomesParam?.bizExt?.partnerOrder ?: "",
            mOutcomesParam?.bizExt?.partnerCode ?: "",
            mOutcomesParam?.bizExt?.countryCode ?: "",
            mOutcomesParam?.bizExt?.currency ?: "",
            mOutcomesParam?.bizExt?.actualAmount ?: "",
            mOutcomesParam?.bizExt?.source ?: "",
            mOutcomesParam?.bizExt?.appPackage ?: "",
            mOutcomesParam?.bizExt?.productName ?: "",
            BizHelper.getVersionName(),
            "",
            "",
            mOutcomesParam?.bizExt?.isLogin ?: "0",
            "",
            "",
            "",
            "",
            mOutcomesParam?.bizExt?.screenType ?: "",
            mMarketingQuickPay?.trackId ?: ""
        )
        autoTracer.upload(param)
        // The transaction record is uploaded only when mOutcomesParam is set; a null prePayToken
        // becomes an empty string.
        mOutcomesParam?.let {
            val dradaRelUploader = DradaRelUploader
            // Records the click as a TRANSACTION_RESULT node with a WARN result and code
            // CODE_05_000_0006; outputResult is a JSON object whose keys keep their insertion
            // order, and isAcrossType is always "false".
            val orderMap = dradaRelUploader.buildOrderMap(
                it.bizExt.partnerOrder,
                it.bizExt.prePayToken ?: "",
                it.bizExt.processToken,
                outputResult = GsonHolder.toJson(
                    linkedMapOf<String, Any?>(
                        "channelId" to it.channelId,
                        "payOrder" to it.payOrder,
                        "transType" to it.transType.toString(),
                        "isAcrossType" to "false"
                    )
                ),
                bizNode = BizNode.TRANSACTION_RESULT.value,
                type = it.bizExt.contractType,
                bizResult = BizResult.WARN.value,
                bizCode = TransactionResultStatusCodes.CODE_05_000_0006.statusCode
            )
            // The same map is logged locally under TAG before it is uploaded.
            PayLogUtil.logEvent(
                TAG,
                orderMap
            )
            dradaRelUploader.uploadTransactionResult(orderMap)
        }
    }

    companion object {
        /**
         * Tag used for the local event log in clickTrace.
         */
        private const val TAG = "OutcomesOpenQuickPayFragment"
    }
}
