/*
 * Runs the UnionPay app install step of the auto-debit flow. When the host lifecycle reaches
 * onCreate, it subscribes to install results from a handler that ChannelManager builds. Each
 * result then finishes the activity, shows a success dialog, or is reported as a failure. Each
 * path that ends the flow goes through finishWithResult, which passes the outcome and the channel
 * package to the view model. Trace uploads read order and payment data from the view model's
 * debitInfo and queryResult, so those values should be set before results arrive.
 */
package com.oplus.pay.channel.cn.unipay.observer

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.cn.unipay.viewmodel.UnionpayAutoDebitViewModel
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import app.dialog2.PayDialogs
import app.log.logEvent
import pay.trace6.DradaRelReporter
import json.GsonHolder
import java.lang.ref.SoftReference

class UnionpayAppInstallObserver(private val activityRef: SoftReference<Activity>,
                                 private val viewModel: UnionpayAutoDebitViewModel) : DefaultLifecycleObserver {

    /**
     * The handler is built on first access, so it captures the strings and queryResult values
     * present at that moment. It is null if the activity has been collected or is not a
     * ComponentActivity, and then onCreate observes nothing. The "%s" argument leaves a literal %s
     * inside the installing text.
     */
    val appInstallHandler by lazy {
        val channelName = activityRef.get()?.getString(R.string.unionpay_app_name)
        val installingTxt = activityRef.get()?.getString(R.string.opay_channel_installing, channelName.toString(), "%s")
        (activityRef.get() as ComponentActivity?)?.let {
            ChannelManager.getAppInstallObserver(
                SoftReference(activityRef.get() as ComponentActivity?),
                viewModel.queryResult.value?.channelAppPkg?:"",
                activityRef.get()?.getString(R.string.unionpay_install) ?: "",
                activityRef.get()?.getString(R.string.unionpay_dialog_check_wallet) ?: "",
                installingTxt ?: "",
                false,
                "unionpay",
                viewModel.queryResult.value?.processToken?:""
            )
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Results are observed with the owner's lifecycle, so they arrive only while the owner is
        // active and the subscription ends on destroy.
        appInstallHandler?.getResultLiveData()?.observe(owner, Observer { appInstallResult ->
            PayLogUtil.logErrorWithTag("UnionpayAppInstallObserver", "install  result $appInstallResult")
            val result = appInstallResult.installStatus
            val code = appInstallResult.code
            val pkg = viewModel.queryResult.value?.channelAppPkg?:""
            // There are three cases. A successful install with code "5665" finishes at once with
            // true. A successful install with any other code shows the open-app dialog. A failed
            // install is traced and reported, then finishes with false.
            if (result && code == "5665") {
                viewModel.uploadTrace("unionpay",pkg,
                    "INSTALLED","success")
                finishWithResult(result)
            } else if (result && code != "5665") {
                // The null check stops a repeated success result from tracing again or stacking a
                // second dialog. The dialog is shown only if the activity still exists and is not
                // finishing.
                if (null == installDialog) {
                    viewModel.uploadTrace("unionpay",pkg,
                        "INSTALLED","success")
                    installDialog = buildInstallDialog()
                    activityRef.get()?.takeIf {
                        !it.isFinishing
                    }?.apply { installDialog?.show() }
                }
            } else {
                viewModel.uploadTrace("unionpay",pkg,
                    "FAILED","downloadfail")
                // bizErrorMsg carries the raw code from the install result. The dialog's cancel
                // path uses the status code's own description instead.
                val traceParams = DradaRelReporter.buildParams(
                    order = viewModel.debitInfo.value?.bizExt?.partnerOrder.orEmpty(),
                    prePayToken = viewModel.debitInfo.value?.bizExt?.prePayToken.orEmpty(),
                    routingMethod = pkg,
                    outputResult = GsonHolder.toJson(mutableMapOf<String, String>().apply {
                        put("partnerCode",viewModel.debitInfo.value?.bizExt?.partnerCode.orEmpty())
                    }),
                    payType = viewModel.debitInfo.value?.signInfo?.paymentCode.orEmpty(),
                    bizNode = BizNode.CHANNEL_ROUTING.value,
                    payBizScene = PayBizScene.FREE_PWD_PAY.value,
                    bizResult = BizResult.ERROR.value,
                    bizCode = ChannelRoutingStatusCodes.CODE_03_000_0001.statusCode,
                    bizErrorMsg = code.toString()
                )
                PayLogUtil.logEvent("UnionpayAppInstallObserver", traceParams)
                DradaRelReporter.uploadChannelRoutingEnd(traceParams)
                finishWithResult(result)
            }
        })
    }
    /**
     * This field is set only after a successful build and never cleared, so once a dialog exists,
     * later success results leave it alone.
     */
    private var installDialog: Dialog? = null

    /**
     * Returns null when the activity has been collected. Both dialog buttons are routed to
     * onInstallDialogButton.
     */
    private fun buildInstallDialog() : AlertDialog? {
        val activity = activityRef.get()
        val dialog = activity?.let{
            PayDialogs.showDialogWithTitleLines(
                activity= it,
                title = AppContext.requiredContext.getString(R.string.unipay_install_successful),
                msg = AppContext.requiredContext.getString(R.string.unipay_open_union_pay_app_tips),
                negativeTxt = AppContext.requiredContext.getString(R.string.cancel),
                positiveTxt = AppContext.requiredContext.getString(R.string.opay_paysub_open),
                listener = { dialog, id ->
                    onInstallDialogButton(dialog, id)
                })

        }

        // Dismiss the dialog together with the hosting activity
        (activity as? ComponentActivity)?.apply {
            lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onCreate(owner: LifecycleOwner) {
                    super.onCreate(owner)
                }

                // Only this override does any work. Dismissing the dialog when the activity is
                // destroyed keeps it from outliving its window.
                override fun onDestroy(owner: LifecycleOwner) {
                    super.onDestroy(owner)
                    dialog?.dismiss()
                }

                override fun onPause(owner: LifecycleOwner) {
                    super.onPause(owner)
                }

                override fun onResume(owner: LifecycleOwner) {
                    super.onResume(owner)
                }

                override fun onStart(owner: LifecycleOwner) {
                    super.onStart(owner)
                }

                override fun onStop(owner: LifecycleOwner) {
                    super.onStop(owner)
                }
            })
        }

        return dialog
    }

    /**
     * The negative button finishes with false and reports a routing end with CODE_03_000_0015 and
     * its description. The positive button finishes with true and sends no report. Any other
     * button id is ignored.
     */
    private fun onInstallDialogButton(dialog: DialogInterface?, which: Int) {
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                dialog!!.dismiss()
                finishWithResult(false)
                val traceParams = DradaRelReporter.buildParams(
                    order = viewModel.debitInfo.value?.bizExt?.partnerOrder.orEmpty(),
                    prePayToken = viewModel.debitInfo.value?.bizExt?.prePayToken.orEmpty(),
                    routingMethod = viewModel.queryResult.value?.channelAppPkg?:"",
                    outputResult = GsonHolder.toJson(mutableMapOf<String, String>().apply {
                        put("partnerCode",viewModel.debitInfo.value?.bizExt?.partnerCode.orEmpty())
                    }),
                    payType = viewModel.debitInfo.value?.signInfo?.paymentCode.orEmpty(),
                    bizNode = BizNode.CHANNEL_ROUTING.value,
                    payBizScene = PayBizScene.FREE_PWD_PAY.value,
                    bizResult = BizResult.ERROR.value,
                    bizCode = ChannelRoutingStatusCodes.CODE_03_000_0015.statusCode,
                    bizErrorMsg = ChannelRoutingStatusCodes.CODE_03_000_0015.desc
                )
                PayLogUtil.logEvent("UnionpayAppInstallObserver", traceParams)
                DradaRelReporter.uploadChannelRoutingEnd(traceParams)
            }
            DialogInterface.BUTTON_POSITIVE -> {
                dialog?.dismiss()
                finishWithResult(true)
            }
        }
    }

    /**
     * The outcome and package (empty if queryResult is unset) go to the view model before the
     * activity finishes. This means the result is still delivered even when the activity has
     * already been collected.
     */
    private fun finishWithResult(install: Boolean) {
        viewModel.notifyChannelAppInstallResult(install, viewModel.queryResult.value?.channelAppPkg?:"")
        activityRef.get()?.finish()
    }
}
