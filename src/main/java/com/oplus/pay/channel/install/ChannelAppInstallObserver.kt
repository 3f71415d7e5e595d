/*
 * Shows a prompt to install a channel app and turns the shared view model's install result into an
 * AppInstallResult for the caller. getResultLiveData is the entry point: if the package is already
 * installed it returns success at once, otherwise it wires the view model's install result into
 * resultLiveData, registers the download callback, uploads a trace event and shows the install
 * dialog. Observers attached in init react to the view model's LiveData (download start, progress,
 * tips, result) by showing or dismissing dialogs, whose instances live in nullable fields. reset
 * rebuilds whichever dialogs are showing, and onDestroy clears pending handler tasks, unregisters
 * the callback and dismisses dialogs. Cancel and failure choices end by writing an error Resource
 * with code "-1" into the view model's install result, which then reaches resultLiveData.
 */
package com.oplus.pay.channel.install

import android.app.Dialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.analytics.ChannelPayEventParams
import app.dialog2.PayDialogs
import app.livedata.EmptyLiveData
import com.cdo.oaps.api.Oaps
import com.coui.appcompat.progressbar.COUIHorizontalProgressBar
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.platform.usercenter.trace.rumtime.AutoTrace
import payment.model.AppInstallResult
import java.lang.ref.SoftReference

/**
 * Prompts the user to install the channel app `pkgName` and reports the outcome through
 * `resultLiveData`. The activity is held through a SoftReference, so every builder returns null
 * and every show is skipped once it is gone.
 */
class ChannelAppInstallObserver(
    private val activityRef: SoftReference<ComponentActivity>,
    private val pkgName: String,
    private val downloadTitleStr: String,
    private val downloadMsgStr: String,
    private val installingTipStr: String,
    private val acrossScreen: Boolean,
    private val payType: String,
    private val processToken: String
) : ChannelLifecycleObserver {

    private val TAG = "ChannelAppInstallObserver"

    /**
     * ViewModelProvider with the activity as owner returns the activity-scoped instance, so
     * everything using this activity shares one ChannelAppInstallViewModel. It is null if the
     * activity was already collected at first access, and it stays null because lazy caches that
     * result.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        activityRef.get()?.let { ViewModelProvider(it).get(ChannelAppInstallViewModel::class.java) }
    }

    /**
     * Gets the possibly null view model and a reference to removeCallbacksAndMessages, which lets
     * it clear this class's handler. It is registered in getResultLiveData and unregistered in
     * notifyResult and onDestroy.
     */
    private val downloadInfoCallBack by lazy(LazyThreadSafetyMode.NONE) {
        DownloadInfoCallBack(
            activityRef,
            viewModel,
            installingTipStr,
            ::removeCallbacksAndMessages
        )
    }

    /**
     * Dialogs are built on demand and kept so reset can see which ones are showing and rebuild
     * them. A null field means the dialog is not built or has been discarded.
     */
    private var installDialog: Dialog? = null
    private var progressDialog: AlertDialog? = null
    private var errorTipsDialog: AlertDialog? = null
    private var checkUpdateErrorDialog: Dialog? = null
    private var leaveDialog: AlertDialog? = null

    /**
     * Emits only through the source added in getResultLiveData, and only for SUCCESS or ERROR
     * statuses.
     */
    val resultLiveData = MediatorLiveData<AppInstallResult>()

    /**
     * Holds the 2000 ms delayed check-update task. It is cleared by removeCallbacksAndMessages, by
     * the download-changed observer and in onDestroy.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The activity is the lifecycle owner for all view model observers, so they stop when it is
     * destroyed. If the activity is already gone here, nothing is observed.
     */
    init {
        activityRef.get()?.let {
            observeViewModel(it)
        }
    }

    /**
     * Cancel reports "need auth cancel" and the confirm button reports "need auth". Both set code
     * "-1", so either choice ends the flow as a failure.
     */
    private fun buildLeaveDialog(): AlertDialog? {
        val activity = activityRef.get() ?: return null
        val listener = object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                onLeaveDialogClick(activity, dialog, which)
            }
        }
        val dialog = PayDialogs.showSimpleDialog(
            activity,
            AppContext.getRequiredContext().getString(R.string.leave_for_softstore_new),
            AppContext.getRequiredContext().getString(R.string.unipay_cancel),
            AppContext.getRequiredContext().getString(R.string.leave_for),
            listener
        )
        return dialog
    }

    private fun onLeaveDialogClick(activity: ComponentActivity, dialog: DialogInterface?, which: Int) {
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                dialog?.dismiss()
                // This error reaches the caller through `installResult` and `resultLiveData` as a
                // failed AppInstallResult.
                viewModel?.getInstallResult()?.value = Resource.errorWithCode("-1", "need auth cancel")
            }
            DialogInterface.BUTTON_POSITIVE -> {
                dialog?.dismiss()
                // Builds and sends an oaps request with the activity as context. The install
                // result is then set to an error, so the flow ends as a failure even after the
                // request.
                Oaps.newBuilder()
                    .setContext(activity)
                    .setScheme("oaps")
                    .setHost("mk")
                    .setPath("/home")
                    .setModule("10")
                    .setGoBack()
                    .build()
                    .request()
                viewModel?.getInstallResult()?.value = Resource.errorWithCode("-1", "need auth")
            }
        }
    }

    /**
     * The positive button runs notifyResult, which also cancels the download. Each call adds one
     * more lifecycle observer that dismisses this dialog when the activity is destroyed.
     */
    private fun buildErrorTipsDialog(title: String, message: String): AlertDialog? {
        val activity = activityRef.get() ?: return null
        val dialog = PayDialogs.showConfirmDialog(
            activity,
            acrossScreen,
            null,
            title,
            message,
            object : DialogInterface.OnClickListener {

                override fun onClick(dialog: DialogInterface?, which: Int) {
                    onErrorTipsClick(dialog, which)
                }
            }
        )

        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                dialog?.dismiss()
            }
        })
        return dialog
    }

    /**
     * Only the positive button is handled; any other value of which is ignored here.
     */
    private fun onErrorTipsClick(dialog: DialogInterface?, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                dialog?.dismiss()
                notifyResult()
            }
        }
    }

    /**
     * The listener captures this activity and package name, so a rebuilt dialog is needed after
     * reset to point at the current activity.
     */
    private fun buildInstallDialog(
        packageName: String,
        title: String,
        message: String
    ): AlertDialog? {
        val activity = activityRef.get() ?: return null
        val dialog = PayDialogs.showDialogWithTitleLines(activity, title, message,
            AppContext.getRequiredContext().getString(R.string.unipay_cancel),
            AppContext.getRequiredContext().getString(R.string.unipay_install),
            DialogInterface.OnClickListener { dialog, which ->
                onInstallDialogClick(activity, packageName, dialog, which)
            })
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                dialog?.dismiss()
            }
        })

        return dialog
    }

    private fun onInstallDialogClick(
        activity: ComponentActivity,
        packageName: String,
        dialog: DialogInterface?,
        which: Int
    ) {
        // Cancel reports "cancel install". Install starts the download through the view model with
        // the callback and two hooks: one shows the leave dialog, the other starts the delayed
        // check-update failure.
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                dialog?.dismiss()
                viewModel?.getInstallResult()?.value = Resource.errorWithCode("-1", "cancel install")
            }
            DialogInterface.BUTTON_POSITIVE -> {
                dialog?.dismiss()
                // showAuthorDialog sets installCanceled to true and posts a task for 2000 ms later
                // that cancels the download and shows the check-update error. If
                // getDownloadChanged emits true first while the flag is true, the observer clears
                // the flag and removes the task. Example: flag set at 0 ms, change at 1200 ms,
                // task removed, nothing happens at 2000 ms.
                viewModel?.startInstall(activity, packageName,
                    downloadInfoCallBack,
                    showInstallLoadingTips = ::showLeaveDialog,
                    showAuthorDialog = {
                        viewModel?.getInstallCanceled()?.value = true
                        // Give the update check a moment before reporting it as failed
                        handler.postDelayed( {
                            PayLogUtil.logErrorWithTag(
                                TAG,
                                "showCheckUpdateLoading"
                            )
                            viewModel?.cancelDownload(packageName)
                            showCheckUpdateDialog()
                        }, 2000)
                    })

            }
        }
    }

    /**
     * setCancelable(false) stops the back key from cancelling, which leaves the negative button as
     * the user's way out. Both that button and the cancel listener lead to notifyResult.
     */
    private fun buildProgressDialog(): AlertDialog? {
        val activity = activityRef.get() ?: return null
        val dialog = PayDialogs.createProgressDialog(activity)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnCancelListener {
            onProgressCancel(it)
        }
        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            AppContext.getRequiredContext().getString(R.string.unipay_cancel),
            DialogInterface.OnClickListener { dialog, which ->
                onProgressButtonClick(
                    dialog,
                    which
                )
            })
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * The dialog argument is unused; any cancel ends the download as failed.
     */
    private fun onProgressCancel(dialog: DialogInterface) {
        notifyResult()
    }

    private fun onProgressButtonClick(dialog: DialogInterface, which: Int) {
        notifyResult()
    }

    /**
     * The positive button reports "UpdateErrorTips" with code "-1". The dialog is dismissed when
     * the activity is destroyed.
     */
    private fun buildCheckUpdateErrorDialog(): AlertDialog? {
        val activity = activityRef.get() ?: return null
        val dialog = PayDialogs.showConfirmDialog(
            activity,
            acrossScreen,
            null,
            AppContext.getRequiredContext().getString(R.string.unipay_download_fail),
            AppContext.getRequiredContext().getString(R.string.unipay_know),
            DialogInterface.OnClickListener { dialog, which ->
                onCheckUpdateErrorClick(dialog, which)
            }
        )
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                dialog?.dismiss()
            }
        })

        return dialog
    }

    private fun onCheckUpdateErrorClick(dialog: DialogInterface?, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                dialog?.dismiss()
                viewModel?.getInstallResult()?.value = Resource.errorWithCode("-1", "UpdateErrorTips")
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    /**
     * Pending handler tasks are removed first so the delayed check-update task cannot run after
     * destruction. Then the callback is unregistered, this owner's observers on resultLiveData are
     * removed and the dialogs are dismissed.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        removeCallbacksAndMessages()
        viewModel?.unregisterInterceptor(downloadInfoCallBack)
        resultLiveData.removeObservers(owner)
        dismissAllDialogs()
    }

    /**
     * Only dialogs that are showing are dismissed and set to null; a built but hidden dialog keeps
     * its reference. finally clears the field even if dismiss throws, and the exception still
     * propagates.
     */
    private fun dismissAllDialogs() {
        progressDialog?.takeIf { it.isShowing }?.let {
            try {
                it.dismiss()
            } finally {
                progressDialog = null
            }
        }

        installDialog?.takeIf { it.isShowing }?.let {
            try {
                it.dismiss()
            } finally {
                installDialog = null
            }
        }

        errorTipsDialog?.takeIf { it.isShowing }?.let {
            try {
                it.dismiss()
            } finally {
                errorTipsDialog = null
            }
        }

        leaveDialog?.takeIf { it.isShowing }?.let {
            try {
                it.dismiss()
            } finally {
                leaveDialog = null
            }
        }
    }

    /**
     * Each toggle dismisses a dialog that is showing, builds a fresh one and shows it again;
     * dialogs that are not showing are left unchanged. Order: install, check-update, progress,
     * error tips, leave.
     */
    override fun reset() {
        PayLogUtil.logInfoWithTag(TAG, "onUpdateView")
        toggleInstallDialog()
        toggleCheckUpdateDialog()
        toggleProgress()
        resumeErrorTips()
        toggleLeaveDialog()
    }

    /**
     * When the app is already installed, this returns a new LiveData with success and code "5665".
     * No dialog is shown and `resultLiveData` is not used.
     */
    override fun getResultLiveData(): LiveData<AppInstallResult> {
        // A missing view model counts as not installed, so the install flow proceeds.
        val isInstall =
            viewModel?.isInstalled(AppContext.getRequiredContext(), pkgName) ?: false

        if (isInstall) {
            return MutableLiveData(AppInstallResult(true, "5665"))
        }

        // MediatorLiveData rejects adding the same source again with a different observer, and
        // this lambda is new on each call, so this branch expects one call per instance.
        getInstallResultSource().let { source ->
            resultLiveData.addSource(source) {
                // LOADING and null values are ignored, so resultLiveData only receives terminal
                // outcomes.
                when (it?.status) {
                    Status.SUCCESS -> {
                        PayLogUtil.logInfoWithTag(TAG, "AppInstallResult Success")
                        resultLiveData.value = AppInstallResult(true)
                    }

                    Status.ERROR -> {
                        PayLogUtil.logErrorWithTag(
                            TAG,
                            "AppInstallResult fail code: ${it.code} msg:${it.message}"
                        )
                        // A null code or message becomes an empty string, so the caller never sees
                        // null fields.
                        resultLiveData.value =
                            AppInstallResult(
                                false,
                                it.code ?: "",
                                it.message ?: ""
                            )
                    }

                    else -> {}
                }
            }
            // Removing the callback before registering it keeps a repeated call from adding it a
            // second time.
            viewModel?.unregisterInterceptor(downloadInfoCallBack)
            viewModel?.registerInterceptor(downloadInfoCallBack)
            uploadTrace(payType, processToken)
            // The install dialog uses downloadTitleStr as its title and downloadMsgStr as its
            // message.
            showInstallDialog(pkgName, downloadTitleStr)
        }

        return  resultLiveData
    }

    private fun uploadTrace(payType: String, processToken: String) {
        AutoTrace.get().upload(
            ChannelPayEventParams.buildAppNotInstallEvent(
                payType,
                processToken
            )
        )
    }

    private fun observeViewModel(owner: LifecycleOwner) {
        //start install
        viewModel?.getDownloadStarted()?.observe(owner) {
            // Re-showing leave, check-update or progress dialogs sets this flag to true, which
            // also hides the install dialog through this observer.
            if (it == true) {
                dismissInstallDialog()
            }
        }

        viewModel?.getDownloadChanged()?.observe(owner) {
            if (it == true) {
                // A true installCanceled means the delayed check-update task is still pending. Any
                // download change cancels it and resets the flag.
                PayLogUtil.logInfoWithTag(TAG, "checkTimeOutHandler# remove all ${viewModel?.getInstallCanceled()?.value}")
                if (viewModel?.getInstallCanceled()?.value == true) {
                    viewModel?.getInstallCanceled()?.value = false
                    handler.removeCallbacksAndMessages(null)
                }
            }
        }

        viewModel?.getInstallProgress()?.observe(owner) {
            it?.let {
                updateProgress(it.title,it.progress, it.buttonText)
            }
        }

        viewModel?.getInstallTip()?.observe(owner) {
            it?.let {
                showErrorTips(it.title, it.message)
            }
        }

        // This observer and the source in getResultLiveData both watch the same LiveData. A
        // terminal status closes and discards the progress dialog.
        viewModel?.getInstallResult()?.observe(owner) {
            if (it?.status == Status.SUCCESS || it?.status == Status.ERROR) {
                if (progressDialog?.isShowing == true) {
                    progressDialog?.dismiss()
                    progressDialog = null
                }
            }
        }
    }

    private fun getInstallResultSource() : LiveData<Resource<Boolean>> {
        // Without a view model the source never emits, so `resultLiveData` stays empty.
        return  (viewModel?.getInstallResult() ?: EmptyLiveData.create(null)) as LiveData<Resource<Boolean>>
    }

    /**
     * Cancels the download and unregisters the callback before writing the error. The error then
     * closes the progress dialog and reaches resultLiveData.
     */
    private fun notifyResult() {
        PayLogUtil.logInfoWithTag(TAG, "notifyResult")
        viewModel?.cancelDownload(pkgName)
        viewModel?.unregisterInterceptor(downloadInfoCallBack)
        viewModel?.getInstallResult()?.value = Resource.errorWithCode("-1", "download callback cancel")
    }

    /**
     * Showing the rebuilt dialog also sets downloadStarted to true, which dismisses the install
     * dialog.
     */
    private fun toggleCheckUpdateDialog() {
        checkUpdateErrorDialog?.let {
            val isShowing = it.isShowing
            if (isShowing) {
                it.dismiss()
            }
            if (isShowing) {
                checkUpdateErrorDialog = buildCheckUpdateErrorDialog()
                activityRef.get()?.let { ac ->
                    if (!ac.isFinishing) {
                        viewModel?.getDownloadStarted()?.value = true
                        checkUpdateErrorDialog?.show()
                    }
                }
            }
        }
    }

    private fun toggleInstallDialog() {
        installDialog?.let {
            val isShowing = it.isShowing
            if (isShowing) {
                it.dismiss()
            }
            if (isShowing) {
                installDialog = buildInstallDialog(pkgName, downloadTitleStr, downloadMsgStr)
                activityRef.get()?.let { ac ->
                    if (!ac.isFinishing) {
                        installDialog?.show()
                    }
                }
            }
        }
    }

    /**
     * Passing null removes every pending task and message on this handler, including the delayed
     * check-update task. The download callback also calls this.
     */
    private fun removeCallbacksAndMessages() {
        PayLogUtil.logInfoWithTag(TAG, "removeCallbacksAndMessages")
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The leave dialog is built once and reused. The install dialog is dismissed before it is
     * shown.
     */
    private fun showLeaveDialog() {
        activityRef.get()?.let {
            if (leaveDialog == null) {
                leaveDialog = buildLeaveDialog()
            }
            if (!it.isFinishing) {
                if (installDialog?.isShowing == true) {
                    installDialog?.dismiss()
                }
                leaveDialog?.show()
            }
        }
    }

    /**
     * Reuses the built dialog and shows it only if it is not already showing, so repeated triggers
     * do not stack it.
     */
    private fun showCheckUpdateDialog() {
        activityRef.get()?.let {
            if (checkUpdateErrorDialog == null) {
                checkUpdateErrorDialog = buildCheckUpdateErrorDialog()
            }
            if (!it.isFinishing && checkUpdateErrorDialog?.isShowing == false) {
                checkUpdateErrorDialog?.show()
            }
        }
    }

    /**
     * The dialog is built only while the field is null, so later calls reuse the first title and
     * message until resumeErrorTips clears the field.
     */
    private fun showErrorTips(errorTitle: String, errorText: String) {
        if (errorTipsDialog == null) {
            errorTipsDialog = buildErrorTipsDialog(errorTitle, errorText)
        }
        activityRef.get()?.let {
            if (!it.isFinishing) {
                if (progressDialog?.isShowing == true) {
                    progressDialog?.dismiss()
                }
                if (installDialog?.isShowing == true) {
                    installDialog?.dismiss()
                }
                if (errorTipsDialog?.isShowing == true) {
                    errorTipsDialog?.dismiss()
                }
                errorTipsDialog?.show()
            }
        }
    }


    /**
     * Builds a new dialog on every call and stores it in the field.
     */
    private fun showInstallDialog(packageName: String, title: String) {
        installDialog = buildInstallDialog(packageName, title, downloadMsgStr)
        activityRef.get()?.let {
            if (!it.isFinishing) {
                installDialog?.show()
            }
        }
    }

    /**
     * Dismisses only while the activity is alive and not finishing.
     */
    private fun dismissInstallDialog() {
        activityRef.get()?.let {
            if (!it.isFinishing) {
                installDialog?.dismiss()
            }
        }
    }

    private fun toggleLeaveDialog() {
        leaveDialog?.let {
            val isShowing = it.isShowing
            if (isShowing) {
                it.dismiss()
            }
            if (isShowing) {
                leaveDialog = buildLeaveDialog()
                activityRef.get()?.let { ac ->
                    if (!ac.isFinishing) {
                        viewModel?.getDownloadStarted()?.value = true
                        leaveDialog?.show()
                    }
                }
            }
        }
    }

    /**
     * Clearing the field makes showErrorTips build a fresh dialog with the latest tip stored in
     * the view model. If no tip is stored, nothing is shown again.
     */
    private fun resumeErrorTips() {
        var isShowing = false
        errorTipsDialog?.let {
            isShowing = it.isShowing
            if (isShowing) {
                it.dismiss()
                errorTipsDialog = null
            }
        }
        if (isShowing) {
            viewModel?.getInstallTip()?.value?.let {
                showErrorTips(it.title, it.message)
            }
        }
    }

    /**
     * An empty title skips everything, including the progress and button updates. A progress of -1
     * leaves the bar as it is, and a missing positive button makes the text update do nothing.
     */
    private fun updateProgress(title: String, progress: Int, buttonText: String) {
        val dialog = progressDialog ?: buildProgressDialog()
        progressDialog = dialog
        dialog?.let {
            if (!TextUtils.isEmpty(title)) {
                it.setTitle(title)
                if (!it.isShowing) {
                    activityRef.get()?.let { ac ->
                        if (!ac.isFinishing) {
                            // Setting downloadStarted dismisses the install dialog through its
                            // observer before the progress dialog is shown.
                            viewModel?.getDownloadStarted()?.value = true
                            it.show()
                        }
                    }
                }
                if (progress != -1) {
                    val progressBar = it.findViewById<COUIHorizontalProgressBar>(R.id.progress)
                    progressBar?.let { p ->
                        p.progress = progress
                        p.max = 100
                    }
                }
                if (!TextUtils.isEmpty(buttonText)) {
                    it.getButton(DialogInterface.BUTTON_POSITIVE)?.text = buttonText
                }
            }
        }
    }

    /**
     * The replacement dialog is shown only if the view model holds a last progress value with a
     * non-empty title; otherwise it is built and kept hidden.
     */
    private fun toggleProgress() {
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                progressDialog = buildProgressDialog()
                viewModel?.getInstallProgress()?.value?.let { progress ->
                    updateProgress(
                        progress.title,
                        progress.progress,
                        progress.buttonText
                    )
                }
            }
        }
    }
}
