/*
 * Drives the result-polling UI for one activity and is registered on its lifecycle. checkStatus is
 * the decision point: it schedules another query on the main-thread handler with a delay from the
 * shared PollingViewModel, shows a confirm dialog, or ends polling after one second. The loading
 * and confirm dialogs are created once, reused and dismissed only while the activity is alive.
 * Confirm-dialog clicks either end polling or start a fresh query. onDestroy tears down both
 * dialogs and every pending callback.
 */
package com.oplus.pay.channel.poll

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import app.dialog2.PayDialogs
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.channel.polling.IChannelPollPayResult
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.response.ClientQueryConfig
import java.lang.ref.SoftReference
import env.check.adjustDialogWindow

internal class QueryPayResultObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val payType: String,
    private val token: String,
    private val cancelable: Boolean,
    private val showConfirm: Boolean
) : IChannelPollPayResult() {
    /**
     * Takes the activity-scoped view model and sets its config, falling back to switch N with
     * intervals 1000 and 3000 ms. The result is null once the activity has been released, so every
     * use goes through a null-safe call. There is no synchronization.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        activityRef.get()?.let {
            ViewModelProvider(it).get(PollingViewModel::class.java).apply {
                queryConfig = ConfigHelper.getClientQueryConfig(payType)
                    ?: ClientQueryConfig(BizResultType.N.value, listOf(1000L, 3000L))
            }
        }
    }

    /**
     * Runs retries and end notifications on the main thread, and lets onDestroy remove them all in
     * one call.
     */
    private val handler: Handler by lazy(LazyThreadSafetyMode.NONE) { Handler(Looper.getMainLooper()) }
    private var loadingDialog: AlertDialog? = null
    private var confirmDialog: AlertDialog? = null

    init {
        // Registering here is what makes onDestroy below run when the activity is destroyed.
        activityRef.get()?.lifecycle?.addObserver(this)
    }


    private fun createLoadingDialog(
        context: Context,
        pollingEndAndNotifyPayResultFunc: () -> Unit,
        @StringRes i: Int
    ): AlertDialog {
        val dialog = PayDialogs.showProgressDialog(context, i)
        dialog.setCancelable(cancelable)
        // Cancelling, which is possible only when the cancelable flag is set, ends polling instead
        // of leaving it waiting.
        dialog.setOnCancelListener { onLoadingDialogCancel(this, pollingEndAndNotifyPayResultFunc, it) }
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    private fun dismissConfirmDialog() {
        val dialog = confirmDialog
        if (dialog != null && dialog.isShowing) {
            val act = activityRef.get()
            if (act != null && !act.isFinishing) {
                try {
                    dialog.dismiss()
                } finally {
                    // The reference is cleared even if dismiss throws, so the next
                    // showConfirmDialog builds a fresh dialog. A dialog that is not showing keeps
                    // its reference.
                    confirmDialog = null
                }
            }
        }
    }

    private fun dismissLoadingDialog() {
        val dialog = loadingDialog
        if (dialog?.isShowing == true) {
            val act = activityRef.get()
            if (act != null && !act.isFinishing) {
                // The reference is kept, so later calls reuse this dialog and its original
                // message.
                dialog.dismiss()
            }
        }
    }


    private fun createConfirmDialog(
        doQueryPayResultFunc: (String) -> Unit,
        pollingEndAndNotifyPayResultFunc: () -> Unit
    ): AlertDialog? {
        return activityRef.get()?.let {
            PayDialogs.showSimpleDialog(
                it,
                AppContext.requiredContext.getString(R.string.qmf_confirm_payment_done_or_not),
                AppContext.requiredContext.getString(R.string.channel_payment_confirm_no),
                AppContext.requiredContext.getString(R.string.channel_confirm_payment_continue),
                { di: DialogInterface, i: Int ->
                    onConfirmDialogClick(
                        this, pollingEndAndNotifyPayResultFunc, it, doQueryPayResultFunc, di, i
                    )
                }
            )
        }
    }

    private fun showConfirmDialog(
        doQueryPayResultFunc: (String) -> Unit,
        pollingEndAndNotifyPayResultFunc: () -> Unit
    ) {
        activityRef.get()?.let { context ->
            confirmDialog = confirmDialog ?: createConfirmDialog(doQueryPayResultFunc, pollingEndAndNotifyPayResultFunc)
            // The loading dialog is hidden first so only the confirm dialog is visible.
            dismissLoadingDialog()
            val dialog = confirmDialog
            if (dialog != null && !context.isFinishing && !dialog.isShowing) {
                activityRef.get()?.let {
                    if (!it.isFinishing) {
                        // The view event is reported only when the dialog is actually shown.
                        viewModel?.reportDialogShown(payType, token)
                        dialog.show()
                    }
                }
            }
        }
    }

    private fun showLoadingDialog(pollingEndAndNotifyPayResultFunc: () -> Unit, @StringRes i: Int) {
        activityRef.get()?.let {
            // The dialog is built only on the first call, so a later call with a different string
            // resource shows the first text.
            if (loadingDialog == null) {
                val loadingDialog = createLoadingDialog(it, pollingEndAndNotifyPayResultFunc, i)
                this.loadingDialog = loadingDialog
                loadingDialog.setCanceledOnTouchOutside(false)
            }
        }

        loadingDialog?.let { dialog ->
            if (!dialog.isShowing) {
                activityRef.get()?.let {
                    if (!it.isFinishing) {
                        dialog.show()
                        // The window is adjusted after show, once the dialog has a window to
                        // change.
                        dialog.adjustDialogWindow()
                    }
                }
            }
        }
    }


    override fun handleResult(
        result: String,
        reqScene: String,
        totalTime: String,
        payType: String,
        token: String
    ) {
        // Only forwards the result to analytics and does not affect the polling flow.
        viewModel?.reportPollResult(result, reqScene, totalTime, payType, token)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // The activity is finishing at this point, so dismiss directly rather than through the
        // isFinishing-guarded helpers.
        loadingDialog?.dismiss()
        loadingDialog = null
        confirmDialog?.dismiss()
        confirmDialog = null
        // Drops pending retry and end callbacks so none of them fires after the activity is gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun stopPolling() {
        // This only hides the loading dialog and leaves any posted callbacks in place.
        dismissLoadingDialog()
    }

    override fun checkStatus(
        doQueryPayResultFunc: (String) -> Unit,
        pollingEndAndNotifyPayResultFunc: () -> Unit
    ) {
        // With the default config, the first two calls post retries after 1000 and 3000 ms. The
        // third call reaches the confirm or end branch, and the cursor never resets.
        if (viewModel?.hasNextPolling() == true) {
            PayLogUtil.logInfoWithTag("QueryPayResultObserver", "hasNextPolling")
            val delayTime = viewModel?.nextIntervalTime() ?: 0L
            handler.postDelayed({ retryQuery(doQueryPayResultFunc) }, delayTime)
        } else if (showConfirm && viewModel?.needShowConfirm() == true) {
            PayLogUtil.logInfoWithTag("QueryPayResultObserver", "needShowConfirm")
            showConfirmDialog(doQueryPayResultFunc, pollingEndAndNotifyPayResultFunc)
        } else {
            PayLogUtil.logInfoWithTag("QueryPayResultObserver", "handlePollingResult default")
            // Polling ends after a fixed one-second delay.
            handler.postDelayed({ notifyPollingEnd(this, pollingEndAndNotifyPayResultFunc) }, 1000)
        }
    }

    override fun retryAfter(i: Int, pollingEndAndNotifyPayResultFunc: () -> Unit) {
        showLoadingDialog(pollingEndAndNotifyPayResultFunc, i)
    }

    override fun onTimeout(pollingEndAndNotifyPayResultFunc: () -> Unit) {
        // Uses a fixed message, whereas retryAfter takes one from the caller.
        showLoadingDialog(pollingEndAndNotifyPayResultFunc, R.string.qmf_confirm_payment_result)
    }

    companion object {
        /**
         * The helpers take the observer explicitly instead of being instance members.
         */
        private fun onLoadingDialogCancel(
            observer: QueryPayResultObserver,
            pollingEndAndNotifyPayResultFunc: () -> Unit,
            di: DialogInterface
        ) {
            observer.dismissLoadingDialog()
            pollingEndAndNotifyPayResultFunc()
        }

        private fun onConfirmDialogClick(
            observer: QueryPayResultObserver,
            pollingEndAndNotifyPayResultFunc: () -> Unit,
            activity: FragmentActivity,
            doQueryPayResultFunc: (String) -> Unit,
            di: DialogInterface,
            i: Int
        ) {
            // This is set before the button is checked, so any click stops the dialog from
            // appearing again.
            observer.viewModel?.userConfirmed = true
            observer.dismissConfirmDialog()
            when (i) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    observer.viewModel?.reportConfirmClick(observer.payType, "0", observer.token)
                    observer.dismissLoadingDialog()
                    // Ends polling at once without another query.
                    pollingEndAndNotifyPayResultFunc()
                }
                DialogInterface.BUTTON_POSITIVE -> {
                    observer.viewModel?.reportConfirmClick(observer.payType, "1", observer.token)
                    if (activity is ComponentActivity) {
                        // Shows the loading dialog before the query starts. The query is tagged
                        // "1", while scheduled retries use "2".
                        observer.onTimeout(pollingEndAndNotifyPayResultFunc)
                        doQueryPayResultFunc("1")
                    }
                }
            }
        }

        private fun notifyPollingEnd(
            observer: QueryPayResultObserver,
            pollingEndAndNotifyPayResultFunc: () -> Unit
        ) {
            observer.dismissLoadingDialog()
            pollingEndAndNotifyPayResultFunc()
        }



        private fun retryQuery(doQueryPayResultFunc: (String) -> Unit) {
            doQueryPayResultFunc("2")
        }
    }

}
