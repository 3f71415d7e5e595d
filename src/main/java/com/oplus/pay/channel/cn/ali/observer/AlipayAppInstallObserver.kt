/*
 * Watches for the Alipay app to finish installing during an auto-debit flow, then records the
 * outcome on the view model and closes the activity. On onCreate it observes the result LiveData
 * of an install handler that is built lazily from the activity and the view model's tokens. A
 * successful result either completes at once or shows a one-time dialog whose buttons decide
 * success. A failed result reports a routing error and completes as failed. The activity is held
 * only through a SoftReference, so each use allows for it having been cleared.
 */
package com.oplus.pay.channel.cn.ali.observer

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.dialog2.PayDialogs
import app.log.logEvent
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.cn.viewmodel.AlipayAutoDebitViewModel
import com.oplus.pay.channel.install.ChannelLifecycleObserver
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import pay.trace.DradaRelReporter
import json.GsonHolder
import java.lang.ref.SoftReference
import java.util.LinkedHashMap

/**
 * Description: 支付宝安装监听
 */
class AlipayAppInstallObserver(
        private val activityRef: SoftReference<Activity>,
        private val viewModel: AlipayAutoDebitViewModel
) : DefaultLifecycleObserver {

    /**
     * Built at most once per observer, because the success branch checks for null first, so
     * repeated install results do not stack dialogs.
     */
    private var installDialog: Dialog? = null

    /**
     * Evaluated once, on first access in onCreate, so the package name and process token are read
     * from viewModel.result at that moment; if the reference is already cleared it stays null and
     * no install result is ever observed.
     */
    private val installHandler: ChannelLifecycleObserver? by lazy {
        if ((activityRef.get() as ComponentActivity?) != null) {
            // Passing "%s" as the second format argument leaves a literal %s in the installing
            // text.
            ChannelManager.getAppInstallObserver(
                    SoftReference(activityRef.get() as ComponentActivity?),
                    viewModel.result.value?.channelAppPkg ?: "",
                    activityRef.get()?.getString(R.string.ali_pay_install) ?: "",
                    activityRef.get()?.getString(R.string.ali_pay_dialog_check_wallet) ?: "",
                    activityRef.get()?.getString(
                            R.string.opay_channel_installing,
                            activityRef.get()?.getString(R.string.ali_pay_app_name).toString(),
                            "%s"
                    ) ?: "",
                    false,
                    "alipay",
                    viewModel.result.value?.processToken ?: "",
            )
        } else null
    }

    /**
     * Returns null when the activity has been collected; the caller then stores null, so a later
     * success result tries again.
     */
    private fun buildInstallDialog(): AlertDialog? {
        val activity = activityRef.get() ?: return null
        // The texts come from the application context, not from the activity.
        val context = AppContext.requiredContext
        val dialog = PayDialogs.showDialogWithTitleLines(
                activity,
                context.getString(R.string.unipay_install_successful),
                context.getString(R.string.ali_pay_install_suc_tips),
                context.getString(R.string.cancel),
                context.getString(R.string.opay_paysub_open),
                this::onInstallDialogClick
        )
        // Dismisses the dialog when the host activity is destroyed so it does not outlive its
        // window; hosts that are not a ComponentActivity get no such cleanup.
        if (activity is ComponentActivity) {
            activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    super.onDestroy(owner)
                    dialog.dismiss()
                }
            })
        }
        return dialog
    }

    /**
     * Negative completes the flow as failed and reports a channel-routing error with code 0015;
     * positive completes as success; any other button value is ignored.
     */
    private fun onInstallDialogClick(di: DialogInterface?, i: Int) {
        when (i) {
            DialogInterface.BUTTON_NEGATIVE -> {
                di!!.dismiss()
                completeInstall(false)
                val dradaRel = DradaRelReporter
                // Order, tokens and payment code come from debitInfo, with an empty string
                // wherever a value is missing; partnerCode is wrapped as a one-key JSON object in
                // outputResult.
                val reportMap = dradaRel.buildTraceMap(
                        order = viewModel.debitInfo.value?.bizExt?.partnerOrder ?: "",
                        prePayToken = viewModel.debitInfo.value?.bizExt?.prePayToken ?: "",
                        processToken = viewModel.result.value?.processToken ?: "",
                        outputResult = GsonHolder.toJson(LinkedHashMap<String, String>().apply {
                            put("partnerCode", viewModel.debitInfo.value?.bizExt?.partnerCode ?: "")
                        }),
                        payType = viewModel.debitInfo.value?.signInfo?.paymentCode ?: "",
                        bizNode = BizNode.CHANNEL_ROUTING.value,
                        payBizScene = PayBizScene.FREE_PWD_PAY.value,
                        bizResult = BizResult.ERROR.value,
                        bizCode = ChannelRoutingStatusCodes.CODE_03_000_0015.statusCode,
                        bizErrorMsg = ChannelRoutingStatusCodes.CODE_03_000_0015.desc
                )
                // Logged locally before it is sent as the end of channel routing.
                PayLogUtil.logEvent("AlipayAppInstallObserver", reportMap)
                dradaRel.reportChannelRoutingEnd(reportMap)
            }
            DialogInterface.BUTTON_POSITIVE -> {
                di?.dismiss()
                completeInstall(true)
            }
        }
    }

    /**
     * The single exit for every outcome: it records the result against the process token, then
     * finishes the activity.
     */
    private fun completeInstall(isSuccess: Boolean) {
        viewModel.setProcessState(isSuccess, viewModel.result.value?.processToken ?: "")
        activityRef.get()?.finish()
    }

    /**
     * The observer is bound to owner, so updates stop once that lifecycle is destroyed.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        installHandler?.getResultLiveData()?.observe(owner) { result ->
            PayLogUtil.logErrorWithTag("AlipayAppInstallObserver", "install  result $result")
            val installStatus = result.installStatus
            val code = result.code
            val processToken = viewModel.result.value?.processToken ?: ""
            when {
                // A successful result with code "5665" completes at once as success without asking
                // the user.
                installStatus && code == "5665" -> {
                    viewModel.reportDebitResult("alipay", processToken, "INSTALLED", "success")
                    completeInstall(installStatus)
                }
                // Any other successful result asks the user through the dialog; success is
                // reported only when the dialog is first built.
                installStatus && code != "5665" -> {
                    if (installDialog == null) {
                        viewModel.reportDebitResult("alipay", processToken, "INSTALLED", "success")
                        installDialog = buildInstallDialog()
                        // Shown only when the activity is still present and not finishing; a
                        // cleared reference gives null, which is not equal to false, so show is
                        // skipped.
                        if (activityRef.get()?.isFinishing == false) installDialog?.show()
                    }
                }
                else -> {
                    viewModel.reportDebitResult("alipay", processToken, "FAILED", "downloadfail")
                    val dradaRel = DradaRelReporter
                    val reportMap = dradaRel.buildTraceMap(
                            order = viewModel.debitInfo.value?.bizExt?.partnerOrder ?: "",
                            prePayToken = viewModel.debitInfo.value?.bizExt?.prePayToken ?: "",
                            processToken = processToken,
                            outputResult = GsonHolder.toJson(LinkedHashMap<String, String>().apply {
                                put("partnerCode", viewModel.debitInfo.value?.bizExt?.partnerCode ?: "")
                            }),
                            payType = viewModel.debitInfo.value?.signInfo?.paymentCode ?: "",
                            bizNode = BizNode.CHANNEL_ROUTING.value,
                            payBizScene = PayBizScene.FREE_PWD_PAY.value,
                            bizResult = BizResult.ERROR.value,
                            bizCode = ChannelRoutingStatusCodes.CODE_03_000_0001.statusCode,
                            bizErrorMsg = code + "--" + result.message
                    )
                    PayLogUtil.logEvent("AlipayAppInstallObserver", reportMap)
                    dradaRel.reportChannelRoutingEnd(reportMap)
                    // installStatus is false on this path, so the process is marked failed.
                    completeInstall(installStatus)
                }
            }
        }
    }
}
