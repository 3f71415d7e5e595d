/*
 * Runs the app's self-upgrade flow on UpgradeSDK. init configures the SDK with a test or normal
 * server and an apk/ cache folder. checkUpgradeAsync builds an upgrade id and asks the SDK to
 * check this app's own package. CheckUpgradeCallback turns the check result into an upgrade dialog
 * on the caller's Activity and, on confirm, starts a download with a DownloadCallback. That
 * callback shows a progress dialog, updates it, and installs once the download ends. Most results
 * and failures reach the caller through the one userExitCallback as a Resource carrying an int
 * code, and both callbacks hold the screen only through a SoftReference.
 */
package upgrade

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.concurrency.AppExecutors
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.coui.appcompat.progressbar.COUIHorizontalProgressBar
import com.heytap.upgrade.UpgradeSDK
import com.heytap.upgrade.d_2
import com.heytap.upgrade.e_2
import com.heytap.upgrade.enums.ServerType
import com.heytap.upgrade.exception.UpgradeException
import com.heytap.upgrade.f_2
import com.heytap.upgrade.model.UpgradeInfo
import com.heytap.upgrade.util.Utilities
import com.oplus.pay.R
import config.ConfigReader
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import androidx.lifecycle.LifecycleOwner
import java.io.File
import java.lang.ref.SoftReference
import kotlin.jvm.internal.Ref
import ui.util.showProgressWithTips

object UpgradeHelper {

    /**
     * 初始化 升级SDK
     */
    fun init(context: Context?) {
        // The environment is read from the app context rather than the passed context, so it is
        // decided even when context is null. isTest reaches the builder twice: directly, and as
        // the chosen ServerType.
        val isTest = ConfigReader.isTestEnv(AppContext.instance.getAppContext())
        val serverType = if (isTest)
            ServerType.SERVER_TEST
        else
            ServerType.SERVER_NORMAL

        // When context is null the parent File is null, and java.io.File then treats "apk/" as a
        // relative path on its own.
        val config = e_2.a().f(isTest).i(serverType)
            .g(
                File(
                    context?.getCacheDir(),
                    "apk/"
                )
            )
            .h(null)
        UpgradeSDK.instance.init(context, config)
    }

    /**
     * 异步检查app版本的升级信息
     *
     * @param lifecycle        页面的生命周期
     * @param userExitCallback 升级结果回调
     */
    fun <T> checkUpgradeAsync(
        lifecycle: LifecycleOwner,
        userExitCallback: (Resource<T>) -> Unit,
        isForceUpgrade: Boolean
    ) {
        // This is a mutable box, so the executor lambda and the pre-Q branch can both store the id
        // they build. Whichever branch runs fills it before checkUpgrade is called.
        val upgradeId = Ref.ObjectRef<com.heytap.upgrade.a_2.a_3>()
        // On API 29 (Q) and newer the id needs an open ID that may not be ready yet, so the wait
        // runs on the network executor off the caller's thread. Below Q the id is built at once
        // with null, and checkUpgrade runs synchronously on the calling thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppExecutors.instance.networkExecutor
                .execute { checkUpgradeWithOpenId(upgradeId, lifecycle, userExitCallback, isForceUpgrade) }
        } else {
            PayLogUtil.logInfoWithTag("UpgradeHelper", "<Q,clientId is not Empty")
            var upId = com.heytap.upgrade.a_2.a_3().d(null)
            upgradeId.element = upId
            checkUpgrade(lifecycle, upId, userExitCallback, isForceUpgrade)
        }
    }

    private fun <T> checkUpgradeWithOpenId(
        upgradeId: Ref.ObjectRef<com.heytap.upgrade.a_2.a_3>,
        lifecycle: LifecycleOwner,
        userExitCallback: (Resource<T>) -> Unit,
        isForceUpgrade: Boolean
    ) {
        // 最多等待3秒获取openId
        val startTime = SystemClock.uptimeMillis()
        // Polls for at most 3000 ms of uptime. Each pass re-reads both ids and prefers the OUID.
        // Example: OUID empty and GUID "g1" gives openId = "g1". Both empty gives "", which fails
        // the check below.
        while ((SystemClock.uptimeMillis() - startTime) < 3000) {
            val deviceInfoHelper = DeviceInfoHelper.instance
            val openId = when {
                deviceInfoHelper.getOuid().isNotEmpty() -> deviceInfoHelper.getOuid()
                deviceInfoHelper.getGuid().isNotEmpty() -> deviceInfoHelper.getGuid()
                else -> ""
            }
            PayLogUtil.logInfoWithTag("UpgradeHelper", ("openId.isEmpty:" + openId.isEmpty()))
            // An empty id retries straight away with no pause, logging each attempt.
            if (openId.isEmpty()) {
                continue
            }
            upgradeId.element = com.heytap.upgrade.a_2.a_3().e(openId)
            checkUpgrade(lifecycle, upgradeId.element!!, userExitCallback, isForceUpgrade)
            // Returning here makes the timeout error below reachable only when no id was ever
            // found.
            return
        }
        // After 3 s without an open ID the caller gets 304001002. This is reported from the
        // executor thread, not the caller's.
        userExitCallback(Resource.errorWithIntCode(304001002, "DUID IS NULL"))
    }

    /**
     * Compares the string form, so a null code gives false. 304001001 is the code
     * CheckUpgradeCallback reports when no upgrade is offered or its dialog cannot be shown.
     */
    fun isAlreadyLatestCode(errorCode: String?): Boolean {
        return "304001001" == errorCode
    }

    /**
     * No path in this object creates 304001005 itself. It can only reach callers as an
     * UpgradeException errorCode forwarded by CheckUpgradeCallback.b.
     */
    fun isErrorCode304001005(errorCode: String?): Boolean {
        return "304001005" == errorCode
    }

    /**
     * 检查app版本的更新信息
     */
    private fun <T> checkUpgrade(
        lifecycle: LifecycleOwner,
        upgradeId: com.heytap.upgrade.a_2.a_3,
        userExitCallback: (Resource<T>) -> Unit,
        isForceUpgrade: Boolean
    ) {
        val packageName = AppContext.instance.getAppContext().packageName
        // The request carries the package name, the upgrade id and a fresh CheckUpgradeCallback.
        // The lifecycle is held softly, so it may be cleared before the result arrives, and then
        // no dialog is shown.
        UpgradeSDK.instance.checkUpgrade(
            com.heytap.upgrade.a_2.a(
                packageName,
                upgradeId,
                CheckUpgradeCallback(
                    SoftReference(lifecycle),
                    userExitCallback,
                    isForceUpgrade
                )
            )
        )
    }

    /**
     * One instance per startDownload call. Its SDK overrides log themselves as start, progress,
     * success, pause, fail and cancel. c creates the dialog, b feeds it progress, and a dismisses
     * it before installing.
     */
    private class DownloadCallback<T : Any?> constructor(
        private val upgradeInfo: UpgradeInfo?,
        private val activityRef: SoftReference<Activity>,
        private val userExitCallback: (Resource<T>) -> Unit,
        private val isForceUpgrade: Boolean
    ) : d_2 {
        /**
         * Stays null until c runs with a live Activity. b and a use ?. on it, so progress or
         * success without a dialog only skips the UI step.
         */
        private var dialog: AlertDialog? = null

        /**
         * Installs from the upgradeInfo given at construction; the file argument is not read. With
         * null upgradeInfo the caller gets 304001003. A successful install request sends nothing
         * to userExitCallback.
         */
        override fun a(file: File?) {
            PayLogUtil.logErrorWithTag("UpgradeHelper", "onDownloadSuccess")
            dialog?.run {
                if (this.isShowing) {
                    this.dismiss()
                }
            }
            upgradeInfo?.run { installUpgrade(upgradeInfo) } ?: run {
                userExitCallback(Resource.errorWithIntCode(304001003, "未知错误"))
            }
        }

        /**
         * Only i is applied, as the bar value against the max of 100 set when the dialog was
         * created. Example: i = 42 shows 42 of 100.
         */
        override fun b(i: Int, j: Long) {
            dialog?.run {
                val progressBar = this.findViewById<COUIHorizontalProgressBar>(R.id.progress)
                progressBar?.run {
                    this.setProgress(i)
                }
            }
        }

        override fun c() {
            PayLogUtil.logErrorWithTag("UpgradeHelper", "onStartDownload")
            // If the Activity was already collected, no dialog is made and nothing is reported. A
            // forced upgrade gets a dialog with a Cancel button that stops all downloads.
            // Otherwise the dialog has no buttons.
            activityRef.get()?.let { activity ->
                dialog = if (isForceUpgrade) {
//                    强更弹窗
                    createDownloadDialog(
                        activity,
                        AppContext.instance.getAppContext().getString(R.string.cancel)
                    ) { dialog, which ->
                        onCancelDownloadClicked(dialog, which)
                    }
                } else {
                    createProgressDialog(activity)
                }
                // Both create helpers already call show(), so this branch runs only when the
                // dialog is not showing. The ?: part runs only when dialog is null.
                dialog?.run {
                    if (!this.isShowing && !activity.isFinishing) {
//                        弹窗显示
                        showProgressWithTips()
                    }
                } ?: run {
                    userExitCallback(
                        Resource.errorWithIntCode(
                            304001003,
                            "创建下载弹窗失败"
                        )
                    )
                }
            }
        }

        override fun d() {
            PayLogUtil.logErrorWithTag("UpgradeHelper", "onPauseDownload")
            // A pause is reported as a failure with 304001003. The progress dialog is left as it
            // is.
            userExitCallback(Resource.errorWithIntCode(304001003, "下载中断"))
        }

        override fun e(i: Int) {
            PayLogUtil.logErrorWithTag("UpgradeHelper", "onDownloadFail")
            // upgradeFlag 2 is the case buildDialog treats as forced, and it maps to 304001004.
            // Every other flag, including a null upgradeInfo, maps to 304001003. The int argument
            // does not affect the choice.
            if (upgradeInfo?.upgradeFlag == 2) {
                userExitCallback(Resource.errorWithIntCode(304001004, "下载失败"))
            } else {
                userExitCallback(Resource.errorWithIntCode(304001003, "下载失败"))
            }
        }

        override fun f(info: UpgradeInfo?) {
            PayLogUtil.logErrorWithTag("UpgradeHelper", "onUpgradeCancel")
            // Uses the same 2-versus-other split as the failure path. It checks the constructor's
            // upgradeInfo, not the info argument.
            if (upgradeInfo?.upgradeFlag == 2) {
                userExitCallback(Resource.errorWithIntCode(304001004, "下载取消"))
            } else {
                userExitCallback(Resource.errorWithIntCode(304001003, "下载取消"))
            }
        }

        /**
         * show() runs before the progress view is looked up, because an AlertDialog installs its
         * content view only when first shown. The bar is then reset to 0 of 100, which the
         * percentages in b rely on.
         */
        fun createDownloadDialog(
            context: Context,
            buttonText: String?,
            downloadListener: DialogInterface.OnClickListener?
        ): AlertDialog {
            val alertDialog = COUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Progress).create()
            alertDialog.setTitle(R.string.upgrade_downloading)
            // sau弹窗下载按钮文案方式为：取消(描述)，点击按钮进行取消下载任务
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonText, downloadListener)
            // Back and outside taps cannot close it, so the negative button is the only way out.
            alertDialog.setCancelable(false)
            alertDialog.show()
            val progressBar = alertDialog.findViewById<COUIHorizontalProgressBar>(R.id.progress)
            if (progressBar != null) {
                progressBar.setProgress(0)
                progressBar.setMax(100)
            }
            return alertDialog
        }

        /**
         * The which check keeps other buttons from cancelling. All SDK downloads are cancelled
         * before the dialog closes.
         */
        private fun onCancelDownloadClicked(dialog: DialogInterface, which: Int) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                // 取消下载任务
                UpgradeSDK.instance.cancelAllDownload()
                dialog.dismiss()
            }
        }

        /**
         * Same setup as createDownloadDialog but with no button, so a non-forced download cannot
         * be stopped from this dialog.
         */
        private fun createProgressDialog(context: Context): AlertDialog {
            val alertDialog = COUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Progress).create()
            alertDialog.setTitle(R.string.upgrade_downloading)
            alertDialog.setCancelable(false)
            alertDialog.show()
            val progressBar = alertDialog.findViewById<COUIHorizontalProgressBar>(R.id.progress)
            if (progressBar != null) {
                progressBar.setProgress(0)
                progressBar.setMax(100)
            }
            return alertDialog
        }

        private fun installUpgrade(upgradeInfo: UpgradeInfo) {
            val packageName = AppContext.instance.getAppContext().packageName
            // The install request is built from this app's package name and the UpgradeInfo, with
            // null as the third argument.
            val installInfo = f_2.a(packageName, upgradeInfo, null)
            UpgradeSDK.instance.install(installInfo)
        }
    }

    /**
     * Receives the check outcome from UpgradeSDK. a gets the result and may open the upgrade
     * dialog, b gets a check error, and c only logs the start. All dialog buttons lead either to
     * startDownload or to an error sent to userExitCallback.
     */
    private class CheckUpgradeCallback<T : Any?> constructor(
        private val lifecycleRef: SoftReference<LifecycleOwner>,
        private val userExitCallback: (Resource<T>) -> Unit,
        private val isForceUpgrade: Boolean
    ) : uc.b_2 {

        override fun a(upgradeInfo: UpgradeInfo?) {
            // A null upgradeInfo counts as no upgrade and falls through to 304001001.
            val isUpgradeAvailable = upgradeInfo?.isUpgradeAvailable() ?: false
            PayLogUtil.logInfoWithTag("UpgradeHelper", "upgrade available upgradeInfo=$upgradeInfo")
            if (isUpgradeAvailable) {
                val lifecycle = lifecycleRef.get()
                // Only an Activity can host the dialog. If the reference was cleared or the owner
                // is not an Activity, an available upgrade reports nothing to the caller.
                if (lifecycle is Activity) {
                    val dialog = buildDialog(lifecycle, upgradeInfo, isForceUpgrade)
                    // buildDialog returns null for upgradeFlag 1 after it has already reported
                    // 304001003, so that case reports nothing more here.
                    if (dialog != null && !dialog.isShowing && !lifecycle.isFinishing()) {
                        // Success is reported before the dialog shows, with the UpgradeInfo cast
                        // into Resource<T>.
                        userExitCallback(Resource.success(upgradeInfo) as Resource<T>)
                        dialog.show()
                    } else if (dialog != null) {
                        // Reached when a dialog exists but is already showing or the Activity is
                        // finishing.
                        userExitCallback(Resource.errorWithIntCode(304001001, "已经是最新版本"))
                    }
                }
            } else {
                userExitCallback(Resource.errorWithIntCode(304001001, "已经是最新版本"))
            }
        }

        override fun b(exception: UpgradeException?) {
            PayLogUtil.logErrorWithTag(
                "UpgradeHelper",
                ("onCheckError packageName=" + AppContext.instance.getAppContext()
                    .getPackageName() + "  " + exception?.message)
            )
            // A null exception falls back to 304001004 and a generic message. Otherwise the SDK's
            // own code and message are forwarded unchanged.
            val errorCode = exception?.errorCode ?: 304001004
            val message = exception?.message ?: "未知错误"
            userExitCallback(Resource.errorWithIntCode(errorCode, message))
        }

        override fun c() {
            PayLogUtil.logDebug(("onStartCheck packageName=" + AppContext.instance.getAppContext().packageName))
        }

        private fun buildDialog(
            activity: Activity,
            upgradeInfo: UpgradeInfo?,
            isForceUpgrade: Boolean
        ): AlertDialog? {
            // The view is inflated with no parent because AlertDialog.setView attaches it later.
            // The network prompt is hidden in every case. A null info still builds text, using
            // null for the version and 0 for the size.
            val inflater = LayoutInflater.from(activity)
            var dialog: AlertDialog? = null
            val dialogView = inflater.inflate(
                R.layout.opay_ft_pay_diff_layout_sau_alertdialog_layout,
                null
            )
            val versionName =
                dialogView.findViewById<TextView>(R.id.color_sau_dialog_vername)
            val apkSize = dialogView.findViewById<TextView>(R.id.color_sau_dialog_size)
            val content =
                dialogView.findViewById<TextView>(R.id.color_sau_dialog_descrpition)
            dialogView.findViewById<View>(R.id.color_sau_dialog_network_prompt)
                .setVisibility(View.GONE)
            val updateVersionName = activity.getString(
                R.string.upgrade_update_version, upgradeInfo?.versionName
            )
            val fileSize = Utilities.f(upgradeInfo?.downloadFileSize ?: 0)
            val updateFileSize = activity.getString(R.string.upgrade_update_size, fileSize)
            versionName.setText(updateVersionName)
            apkSize.setText(updateFileSize)
            content.setText(activity.getString(R.string.upgrade_update_description))
            // Example dispatch: flags 0 or 3 give a cancelable dialog that keeps the caller's
            // isForceUpgrade. Flag 2 gives a dialog with no cancel and always passes true. Flag 1
            // reports 304001003 and returns null. Any other value, including null, gives a
            // cancelable dialog.
            val upgradeFlag = upgradeInfo?.upgradeFlag
            if (upgradeFlag == 0 || upgradeFlag == 3) {
                dialog = createCancelableDialog(
                    activity,
                    upgradeInfo,
                    dialogView,
                    isForceUpgrade
                )
            } else if (upgradeFlag == 2) { // 强制升级
                dialog = createNoCancelDialog(
                    activity,
                    upgradeInfo,
                    dialogView,
                    true
                )
            } else if (upgradeFlag == 1) {
                userExitCallback.invoke(
                    Resource.errorWithIntCode(
                        304001003,
                        "创建下载任务失败"
                    )
                )
            } else {
                dialog = createCancelableDialog(
                    activity,
                    upgradeInfo,
                    dialogView,
                    isForceUpgrade
                )
            }
            return dialog
        }

        private fun createNoCancelDialog(
            activity: Activity,
            upgradeInfo: UpgradeInfo?,
            dialogView: View,
            isForceUpgrade: Boolean
        ): AlertDialog {
            // With only a positive button and setCancelable(false), the user can only go ahead
            // with the download.
            return COUIAlertDialogBuilder(activity)
                .setTitle(R.string.upgrade_update_title)
                .setView(dialogView)
                .setPositiveButton(R.string.upgrade_download_and_update) { dialog, which ->
                    onForceDownloadClicked(
                        upgradeInfo,
                        activity,
                        isForceUpgrade,
                        dialog,
                        which
                    )
                }
                .setCancelable(false)
                .create()
        }

        private fun onForceDownloadClicked(
            upgradeInfo: UpgradeInfo?,
            activity: Activity,
            isForceUpgrade: Boolean,
            dialog: DialogInterface,
            which: Int
        ) {
            // Dismissing first keeps this dialog from staying under the progress dialog that
            // DownloadCallback.c opens.
            dialog.dismiss()
            startDownload(upgradeInfo, activity, userExitCallback, isForceUpgrade)
        }

        private fun createCancelableDialog(
            activity: Activity,
            upgradeInfo: UpgradeInfo?,
            dialogView: View,
            isForceUpgrade: Boolean
        ): AlertDialog {
            // setCancelable(false) means back or outside taps do nothing; only Cancel or Download
            // closes it.
            return COUIAlertDialogBuilder(activity)
                .setTitle(R.string.upgrade_update_title)
                .setView(dialogView)
                .setPositiveButton(R.string.upgrade_download_and_update) { dialog, which ->
                    onDownloadClicked(
                        upgradeInfo,
                        activity,
                        isForceUpgrade,
                        dialog,
                        which
                    )
                }
                .setNegativeButton(R.string.cancel) { dialog, which ->
                    onCancelClicked(
                        dialog,
                        which
                    )
                }
                .setCancelable(false)
                .create()
        }


        private fun onDownloadClicked(
            upgradeInfo: UpgradeInfo?,
            activity: Activity,
            isForceUpgrade: Boolean,
            dialog: DialogInterface,
            which: Int
        ) {
            dialog.dismiss()
            startDownload(upgradeInfo, activity, userExitCallback, isForceUpgrade)
        }

        /**
         * Each call builds a new DownloadCallback that shares this callback's userExitCallback and
         * holds the Activity softly. An exception from startDownload is reported as 304001003 and
         * logged, not rethrown.
         */
        private fun startDownload(
            upgradeInfo: UpgradeInfo?,
            activity: Activity,
            userExitCallback: (Resource<T>) -> Unit,
            isForceUpgrade: Boolean
        ) {
            val packageName = AppContext.instance.getAppContext().packageName
            val downloadTask = com.heytap.upgrade.b_2.a(
                packageName, upgradeInfo,
                DownloadCallback(
                    upgradeInfo,
                    SoftReference(activity),
                    userExitCallback,
                    isForceUpgrade
                )
            )
            try {
                UpgradeSDK.instance.startDownload(downloadTask)
            } catch (e: Exception) {
                userExitCallback(Resource.errorWithIntCode(304001003, "创建下载任务失败"))
                PayLogUtil.logErrorWithTag("UpgradeHelper", e.message)
            }
        }

        private fun onCancelClicked(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            // Declining reports 304001003 with the same message used when a download task cannot
            // be created.
            userExitCallback(Resource.errorWithIntCode(304001003, "创建下载任务失败"))
        }
    }
}
