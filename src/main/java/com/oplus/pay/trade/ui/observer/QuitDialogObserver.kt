/*
 * Decides what happens when leaving the payment screen is intercepted: it shows a retention dialog
 * built from a server marketing resource, shows a local quit dialog, or goes straight back.
 * onCreate registers observers on the ContainerViewModel. A true exitDialogVisible runs through
 * applyMarketingResource into showRemoteExitDialog or showLocalExitDialog, and each of those logs
 * a show event. A marketingActionResult closes the loading started by setMarketingAction and
 * reports the result. A process-wide flag in the companion marks an open exit dialog, and each
 * dialog callback here clears it and calls resetLoadingState.
 */
package com.oplus.pay.trade.ui.observer

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import com.coui.appcompat.panel.e_2
import com.google.gson.reflect.TypeToken
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.marketing.model.response.ExitInfoParam
import com.oplus.pay.marketing.model.response.MarketingResource
import com.oplus.pay.marketing.model.response.MarketingTemplateContent
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.ui.DialogHelper
import com.oplus.pay.trade.viewmodel.ContainerViewModel
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.widget.LoadingDialogHelper
import app.analytics.TradeTrackEvents
import json.GsonHolder

/**
 * The callbacks passed in are what the dialogs finally call: voucher choice, plain back
 * navigation, local dialog clicks, and the supplier of the current retention resource.
 */
class QuitDialogObserver(
    private val mActivity: Activity,
    private val viewModel: ContainerViewModel,
    private val showExitPopup: Boolean,
    private val isFinished: Boolean,
    private val combineOrderInfo: CombineOrderInfo?,
    private val v2Assets: V2Assets?,
    private val payReq: PayRequest,
    private val alertQuitSelectVoucher: (voucher: Voucher?) -> Unit,
    private val normalBack: () -> Unit,
    private val payCenterOutDialogClick: (clickId: String, text: String, actionType: String) -> Unit,
    private val screenType: String,
    private val getRetentionPopup: () -> MarketingResource?,
) : CompatAabLifeLifecycle() {
    /**
     * Set from the server resource when a remote dialog is built; the local dialog's show event
     * and the receive-result events reuse whatever value is left here.
     */
    private var trackId = ""
    /**
     * Marks when a receive action started, so the result observer can report the elapsed
     * milliseconds.
     */
    private var receiveStartTime = 0L
    /**
     * Keeps the last dialog shown; it is left unchanged when no dialog is created.
     */
    var exitDialog: AlertDialog? = null
        private set

    companion object {
        /**
         * Lives in the companion, so every instance in the process shares one flag.
         */
        private var isDialogShowing = false

        fun isDialogShowing() = isDialogShowing

        fun setDialogShowing(showing: Boolean) {
            isDialogShowing = showing
        }
    }

    /**
     * There are three outcomes: no resource shows the local dialog; template T0001 with non-empty
     * template content shows the remote dialog; any other case shows nothing and leaves the flag
     * as it was.
     */
    private fun applyMarketingResource(exitTemplateOpen: Boolean) {
        val marketingResource = getRetentionPopup()
        if (marketingResource != null) {
            if (marketingResource.templateCode == "T0001") {
                val templateContentString = marketingResource.templateContent
                var templateContent: MarketingTemplateContent?
                if (!templateContentString.isNullOrEmpty()) {
                    // Starts as a default object and is replaced only for content id C0002 with
                    // non-empty content; if that parse fails it becomes null and no dialog is
                    // shown.
                    var exitContent: ExitInfoParam? = ExitInfoParam()
                    val content = marketingResource.content
                    if ((marketingResource.contentId) == "C0002" &&
                        !content.isNullOrEmpty()
                    ) {
                        exitContent =
                            try {
                                GsonHolder.gson.fromJson(
                                    content,
                                    object : TypeToken<ExitInfoParam>() {}.type,
                                )
                            } catch (e: Exception) {
                                PayLogUtil.d(e.message)
                                null
                            }
                    }
                    // If the template fails to parse, the dialog is still shown, but every text
                    // below falls back to an empty string.
                    templateContent =
                        try {
                            GsonHolder
                                .gson
                                .fromJson(
                                    templateContentString,
                                    object : TypeToken<MarketingTemplateContent>() {}.type,
                                )
                        } catch (e: Exception) {
                            PayLogUtil.d(e.message)
                            null
                        }
                    trackId = marketingResource.trackId.toString()
                    exitContent?.contentId = trackId
                    exitContent?.titleText = templateContent?.title?.value ?: ""
                    exitContent?.contentText = templateContent?.content?.value ?: ""
                    exitContent?.cancelText = templateContent?.leftBtn?.value ?: ""
                    exitContent?.confirmText = templateContent?.rightBtn?.value ?: ""
                    exitContent?.actionType = templateContent?.rightBtn?.actionType ?: ""
                    // The flag is set before the dialog is built, so a click that arrives later
                    // can clear it.
                    if (exitContent != null) {
                        setDialogShowing(true)
                        exitDialog = showRemoteExitDialog(exitContent, exitTemplateOpen)
                    }
                }
            } else {
                PayLogUtil.d("暂无其他模板")
            }
        } else {
            setDialogShowing(true)
            exitDialog = showLocalExitDialog(exitTemplateOpen)
        }
    }

    /**
     * 判断退屏挽留是否打开
     */
    private fun isRetentionAllowed(
        screenType: String,
        payReq: PayRequest,
    ): Boolean {
        // The result only becomes the dialog's exitTemplateOpen argument; it never decides whether
        // a dialog appears.
        val marketingManager = MarketingManager
        val merchantConfig =
            marketingManager.getMerchantConfig(
                payReq.mPartnerId,
                payReq.mCountryCode,
                payReq.mCurrencyCode,
            )
        return marketingManager.hasMarketingCache(screenType, merchantConfig)
    }

    /**
     * 本地退屏挽留
     */
    private fun localExitDialogClick(
        clickId: String,
        text: String,
        actionType: String,
    ) {
        // This forwards the click to the owner and then ends the dialog state, just like the other
        // click paths.
        payCenterOutDialogClick(clickId, text, actionType)
        resetLoadingState()
        setDialogShowing(false)
    }

    /**
     * 选择券
     */
    private fun selectVoucher(voucher: Voucher) {
        // The owner gets the chosen voucher before the shared state is reset.
        alertQuitSelectVoucher(voucher)
        resetLoadingState()
        setDialogShowing(false)
    }

    /**
     * The start time is taken before loading is shown; the loading stays up until
     * marketingActionResult delivers SUCCESS or ERROR in onCreate.
     */
    private fun setMarketingAction() {
        receiveStartTime = System.currentTimeMillis()
        LoadingDialogHelper.showLoading(mActivity, true, R.string.trade_center_vou_receiving)
        viewModel.updateScreenState(payReq, screenType)
        resetLoadingState()
        setDialogShowing(false)
    }

    /**
     * 本地退屏挽留弹窗显示并上报
     */
    private fun showLocalExitDialog(exitTemplateOpen: Boolean): AlertDialog? {
        val dialog =
            DialogHelper.showQuitDialog(
                mActivity,
                null,
                payReq,
                {
                    // Dismissing the local dialog clears the flag first and then leaves through
                    // the normal back path.
                    setDialogShowing(false)
                    normalBack.invoke()
                    resetLoadingState()
                },
                exitTemplateOpen,
            ) { clickId, text, actionType ->
                localExitDialogClick(clickId, text, actionType)
            }
        // Logs a show event for the local dialog: type "0", placeholders "-" for content and
        // voucher, source "client".
        viewModel.trackDialogShow(
            payReq,
            screenType,
            "0",
            "-",
            "-",
            "client",
            trackId,
        )
        return dialog
    }

    /**
     * 远端退屏挽留弹窗显示并上报
     */
    private fun showRemoteExitDialog(
        result: ExitInfoParam,
        exitTemplateOpen: Boolean,
    ): AlertDialog {
        // The three lambdas handle voucher selection, plain back navigation, and the receive
        // action; each one ends the dialog state.
        val exitDialogClickListener =
            viewModel.createExitClickListener(
                result,
                payReq,
                screenType,
                combineOrderInfo,
                v2Assets,
                { voucher ->
                    selectVoucher(voucher)
                },
                {
                    setDialogShowing(false)
                    normalBack.invoke()
                    resetLoadingState()
                },
                {
                    setMarketingAction()
                },
            )
        val dialog =
            DialogHelper.createExitInfoDialog(
                mActivity,
                result,
                exitTemplateOpen,
                exitDialogClickListener,
            )
        // Logs a show event for the remote dialog: type "1", source "server", and "-" when the
        // voucher id is null.
        viewModel.trackDialogShow(
            payReq,
            screenType,
            "1",
            result.contentText,
            result.voucherId ?: "-",
            "server",
            result.contentId,
        )
        return dialog
    }

    /**
     * 重置退屏挽留状态
     */
    private fun resetLoadingState() {
        // This marks processing as true and closes the intercept, so a later intercept with
        // processing still true goes straight back.
        viewModel.processing.value = true
        viewModel.exitDialogVisible.value = false
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // This observer does nothing; it only keeps marketingResource observed for as long as the
        // owner lives.
        viewModel.marketingResource.observe(owner) { }
        viewModel.voucherVisible.observe(owner) { voucherSwitch ->
            if (voucherSwitch) {
                // The switch is cleared before loading, so one true value triggers one load; the
                // false value posted back is then ignored.
                viewModel.voucherVisible.value = false
                viewModel.loadMarketingResource(payReq, showExitPopup, screenType)
            }
        }
        // Any earlier observer from this owner is dropped first, so one intercept never opens two
        // dialogs.
        viewModel.exitDialogVisible.removeObservers(owner)
        viewModel.exitDialogVisible.observe(owner) { intercept ->
            if (intercept == false) return@observe
            // Outside the China flavor, every intercept is handled, whatever the screen type.
            if (!BizHelper.isFlavorChina()) {
                if (viewModel.processing.value == false) {
                    applyMarketingResource(isRetentionAllowed(screenType, payReq))
                } else {
                    normalBack.invoke()
                }
            } else {
                // This cast needs mActivity to be an AppCompatActivity; any other Activity throws
                // here.
                val supportFragmentManager = (mActivity as AppCompatActivity).supportFragmentManager
                val flatPayDialog =
                    supportFragmentManager.findFragmentByTag(
                        "Flat_Fragment",
                    )
                // This holds only when the fragment tagged Flat_Fragment is an e_2 and its dialog
                // is currently showing.
                val isFlatDialogShowing =
                    flatPayDialog is e_2 && flatPayDialog.dialog?.isShowing == true
                if (isFlatDialogShowing) {
                    // With that dialog showing, only the full-screen type reacts; any other type
                    // does nothing.
                    if (screenType == ScreenType.FULLSCREEN.type) {
                        if (viewModel.processing.value == false) {
                            applyMarketingResource(isRetentionAllowed(screenType, payReq))
                        } else {
                            normalBack.invoke()
                        }
                    }
                } else {
                    // Without that dialog, only the across-screen type reacts. All other
                    // combinations ignore the intercept.
                    if (screenType == ScreenType.ACROSSSCREEN.type) {
                        if (viewModel.processing.value == false) {
                            applyMarketingResource(isRetentionAllowed(screenType, payReq))
                        } else {
                            normalBack.invoke()
                        }
                    }
                }
            }
        }
        viewModel.marketingActionResult.observe(owner) { resource ->
            if (isFinished) {
                return@observe
            }
            // Only SUCCESS and ERROR close the loading; every other status is ignored, so the
            // loading stays up.
            when (resource.status) {
                Status.SUCCESS -> {
                    LoadingDialogHelper.dismissLoading()
                    ToastUtil.showToast(R.string.trade_center_vou_receive_sucess)
                    AutoTrace.get().upload(
                        TradeTrackEvents.buildPayCenterOutDialogResultParams(
                            payReq.processToken,
                            trackId,
                            "success",
                            (System.currentTimeMillis() - receiveStartTime).toString(),
                        ),
                    )
                }

                Status.ERROR -> {
                    LoadingDialogHelper.dismissLoading()
                    ToastUtil.showToast(R.string.trade_center_vou_receive_fail)
                    AutoTrace.get().upload(
                        TradeTrackEvents.buildPayCenterOutDialogResultParams(
                            payReq.processToken,
                            trackId,
                            resource.code + "," + resource.message,
                            (System.currentTimeMillis() - receiveStartTime).toString(),
                        ),
                    )
                }

                else -> {}
            }
        }
    }

    /**
     * Only delegates; no observers or dialogs are released here.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }
}
