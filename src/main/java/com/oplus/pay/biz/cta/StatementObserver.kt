/*
 * Runs the privacy statement and READ_PHONE_STATE flow for one activity and reports the outcome as
 * a Resource<Boolean> on result. The host must add it as a lifecycle observer so that onCreate
 * registers the permission launcher before any request is launched. Accepting the statement saves
 * that choice and calls requestPermissionsIfNeeded. That call succeeds at once on API 29 and later
 * or when the permission is held; otherwise it shows an explanation sheet and then the system
 * request. A permanent denial leads to a settings dialog, returning from system settings makes
 * onResume check again, and onDestroy dismisses open dialogs.
 */
package com.oplus.pay.biz.cta

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import app.dialog2.PayDialogs
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.pay.outcomes.OutcomesCode
import java.lang.ref.SoftReference

class StatementObserver(
    private val registry: ActivityResultRegistry,
    private val activityRef: SoftReference<Activity>
) : DefaultLifecycleObserver {

    /**
     * This is assigned only in onCreate, so launching before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var launcher: ActivityResultLauncher<Array<String>>

    /**
     * Every post uses setValue, so it must run on the main thread, and an observer that is not
     * active sees only the latest value.
     */
    private val resultLiveData = MediatorLiveData<Resource<Boolean>>()
    val result: LiveData<Resource<Boolean>>
        get() = resultLiveData

    /**
     * Both dialogs are built once and reused while non-null; onDestroy clears them so that a later
     * call builds them again.
     */
    private var permissionSettingsDialog: AlertDialog? = null

    private var statementDialog: AlertDialog? = null

    /**
     * Set by openAppSettings and consumed once by the next onResume to re-check the permission.
     */
    private var launchedPermissionSetting = false

    /**
     * This becomes true when the network dialog's positive button is pressed, after which
     * statement clicks go straight to the privacy terms; nothing in this class sets it back to
     * false.
     */
    private var networkPermissionGranted = false

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        PayLogUtil.logInfoWithTag(
            TAG,
            "StatementObserver onCreate - registering permission launcher"
        )
        // The key and owner tie the callback to this lifecycle; RequestMultiplePermissions
        // delivers a map from permission name to grant.
        launcher = registry.register(
            PERMISSION_KEY, owner,
            ActivityResultContracts.RequestMultiplePermissions()
        ) { dataMap: Map<String, Boolean> ->
            PayLogUtil.logDebugWithTag(TAG, "Permission result received: $dataMap")
            // If the soft reference has been cleared, the result is dropped without posting
            // anything.
            val activity = activityRef.get() ?: return@register
            handlePermissionResult(dataMap, activity)
        }
    }

    private fun handlePermissionResult(result: Map<String, Boolean>, activity: Activity) {
        PayLogUtil.logInfoWithTag(
            TAG,
            "StatementObserver handlePermissionResult - processing permission results"
        )
        if (result.isEmpty()) {
            val error = OutcomesCode.CODE_PERMISSION_DENIED
            postResult(Resource.errorWithCode(error.code.toString(), error.msg))
            return
        }
        // 判断是否所有的权限都授予了
        var all = true
        // An empty map posts a denial above. Otherwise one error is posted for each
        // plain denial, and the loop stops at the first permanent one.
        for (entry in result.entries) {
            val permission = entry.key
            val isGrant = entry.value
            PayLogUtil.logErrorWithTag(TAG, permission + " -- " + isGrant)
            if (!isGrant) {
                all = false
                PayLogUtil.logDebugWithTag(TAG, "Permission denied: $permission")
                // 判断用户是否点击了权限弹框下面的：不再提醒。
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "Permission permanently denied, showing settings dialog"
                    )
                    // 引导用户到设置页面手动打开权限
                    showPermissionSettingsDialog(activity)
                    break
                } else {
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "Permission denied but can request again, notifying error"
                    )
                    // 只是拒绝授权，并没有勾选〖不再提醒〗
                    val error = OutcomesCode.CODE_PERMISSION_DENIED
                    postResult(
                        Resource.errorWithCode(
                            error.code.toString(), error.msg
                        )
                    )
                }
            }
        }

        // This stays true only when no entry was false, so a partial denial never also posts
        // success.
        if (all) {
            PayLogUtil.logInfoWithTag(
                TAG,
                "All permissions granted, notifying success"
            )
            // 表示所有的权限都已经授予
            postResult(Resource.success())
        }
    }

    private fun postResult(result: Resource<Boolean>) {
        resultLiveData.value = result
    }

    // 表示权限都成功了，通知出去
    private fun onAllPermissionsGranted() {
        // This has the same effect as postResult(Resource.success()).
        PayLogUtil.logInfoWithTag(
            TAG,
            "StatementObserver permissionsGranted - all permissions granted successfully"
        )
        // 通知外面权限都已经授权成功了
        resultLiveData.value = Resource.success()
    }

    private fun showNetworkDialog(activity: Activity, enterPrivacyTerm: () -> Unit) {
        val appName = activity.getString(R.string.app_name)
        // The dialog captures the first enterPrivacyTerm it is given; later calls reuse it
        // together with that first callback.
        if (null == statementDialog) {
            statementDialog = PayDialogs.showSimpleDialog(
                activity,
                activity.getString(R.string.net_needed, appName),
                activity.getString(R.string.sure_quit),
                activity.getString(R.string.pay_declare_agree)
            ) { dialog, which ->
                when (which) {
                    // Declining only closes the dialog and posts no result, so the next statement
                    // click asks again.
                    DialogInterface.BUTTON_NEGATIVE -> {
                        dialog?.dismiss()
                    }

                    DialogInterface.BUTTON_POSITIVE -> {
                        dialog?.dismiss()
                        networkPermissionGranted = true
                        // 跳转到隐私声明界面
                        enterPrivacyTerm()
                    }
                }
            }
        }
        // Shows the dialog only while the activity is alive and the dialog is not already visible,
        // so repeated clicks do not stack it.
        if (!activity.isFinishing && !statementDialog?.isShowing!!) {
            statementDialog?.show()
        }
    }

    private fun requestPermissionsIfNeeded(activity: Activity) {
        PayLogUtil.logInfoWithTag(
            TAG,
            "StatementObserver requestPermissionsIfNeeded - SDK version: ${Build.VERSION.SDK_INT}"
        )
        // Below API 29 READ_PHONE_STATE is checked; from 29 on the flow reports success without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            PayLogUtil.logDebugWithTag(
                TAG,
                "SDK < Q, checking READ_PHONE_STATE permission"
            )
            val message = getPhoneStatePermissionMessage(activity)

            // A null message means the permission is already held.
            if (message.isNullOrEmpty()) {
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "All permissions already granted"
                )
                onAllPermissionsGranted()
                return
            }

            val bottomDialog = AuthorityDialogFragment.newInstanceWithContent(message)

            // 如果需要请求权限，我们可以显示一个对话框告订户为何需要这些权限
            (activity as? FragmentActivity)?.apply {
                // When the activity is a FragmentActivity, the listener answers to
                // AUTHORITY_REQUEST_KEY: a true AUTHORITY_BUNDLE_KEY launches the system request,
                // and a false or missing value posts CODE_PERMISSION_DENIED. Any other activity
                // gets no sheet and no result.
                supportFragmentManager?.apply {
                    // 为对话框设置一个fragment结果监听器
                    this.setFragmentResultListener(
                        AUTHORITY_REQUEST_KEY,
                        activity as LifecycleOwner
                    ) { _: String?, bundle: Bundle ->
                        // 获取结果
                        val isRequestAuthority =
                            bundle.getBoolean(AUTHORITY_BUNDLE_KEY, false)
                        // 处理订户的选择
                        if (isRequestAuthority) {
                            launcher.launch(arrayOf(Manifest.permission.READ_PHONE_STATE))
                        } else {
                            val error = OutcomesCode.CODE_PERMISSION_DENIED
                            postResult(Resource.errorWithCode(error.code.toString(), error.msg))
                        }
                    }
                    // 弹出对话框
                    bottomDialog.show(this, "BottomAuthorityDialog")
                }
            }
        } else {
            PayLogUtil.logInfoWithTag(
                TAG,
                "SDK >= Q, no READ phone state permission needed"
            )
            onAllPermissionsGranted()
        }
    }

    private fun getPhoneStatePermissionMessage(activity: Activity): String? {
        // The check compares against the local PERMISSION_DENIED (-1), so only an explicit denial
        // yields the explanation text, which is read from the application context.
        return if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PERMISSION_DENIED) {
            null
        } else {
            AppContext.getAppContext()
                .getString(R.string.setting_no_permission_read_phone_state_splash_blow_q_final)
        }
    }

    private fun showPermissionSettingsDialog(activity: Activity) {
        // The dialog is not cancelable, so the user must press one of its two buttons.
        if (null == permissionSettingsDialog) {
            permissionSettingsDialog = COUIAlertDialogBuilder(activity)
                .setTitle(R.string.open_permission)
                .setMessage(R.string.open_permission_explanation)
                .setNegativeButton(R.string.sure_quit) { dialog: DialogInterface?, which: Int ->
                    onSettingsDialogClick(
                        activity,
                        dialog,
                        which
                    )
                }
                .setPositiveButton(R.string.permission_setting) { dialog: DialogInterface?, which: Int ->
                    onSettingsDialogClick(
                        activity,
                        dialog,
                        which
                    )
                }
                .setCancelable(false)
                .create()
        }

        if (!activity.isFinishing && !permissionSettingsDialog?.isShowing!!) {
            permissionSettingsDialog?.show()
        }
    }

    private fun onSettingsDialogClick(activity: Activity, dialog: DialogInterface?, which: Int) {
        PayLogUtil.logDebugWithTag(TAG, "which=$which")
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                // Quitting here is reported as a statement denial, not a permission denial.
                val error: OutcomesCode = OutcomesCode.CODE_STATEMENT_DENIED
                postResult(Resource.errorWithCode(error.code.toString(), error.msg))
            }

            DialogInterface.BUTTON_POSITIVE -> {
                // No result is posted here; onResume re-checks when the user comes back.
                openAppSettings(activity)
            }
        }
    }

    private fun openAppSettings(context: Context) {
        // Set before settings start so the following onResume knows to run the check again.
        launchedPermissionSetting = true
        val intent = Intent()
        // NEW_TASK lets this start from a Context that is not an activity, and the "package:" URI
        // opens this app's own details page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri: Uri = Uri.fromParts("package", context.packageName, null)
        intent.data = uri
        context.startActivity(intent)
    }

    fun showStatement(context: Activity, enterPrivacyTerm: () -> Unit) {
        PayLogUtil.logInfoWithTag(
            TAG,
            "StatementObserver showStatement - displaying statement dialog"
        )
        // The first lambda leads to the privacy terms, the second posts CODE_STATEMENT_DENIED, and
        // the third saves agreement and moves on to the permission check.
        PrivacyNoticeHelper.showPrivacyNotice(context, {
            PayLogUtil.logDebugWithTag(
                TAG,
                "Statement span clicked, hasNetworkPermission: $networkPermissionGranted"
            )
            if (!networkPermissionGranted) {
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "Requesting network permission"
                )
                showNetworkDialog(context, enterPrivacyTerm)
            } else {
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "Network permission already granted, entering privacy term"
                )
                enterPrivacyTerm()
            }
        }, {
            PayLogUtil.logInfoWithTag(
                TAG,
                "Statement dialog negative button clicked - user denied"
            )
            val error: OutcomesCode = OutcomesCode.CODE_STATEMENT_DENIED
            resultLiveData.value =
                Resource.errorWithCode(error.code.toString(), error.msg)
        }, {
            PayLogUtil.logInfoWithTag(
                TAG,
                "Statement dialog positive button clicked - user agreed"
            )
            // Agreement is saved before the permission check, so a later permission denial does
            // not undo it.
            PermissionStatementHelper.saveStatementAgreed()
            requestPermissionsIfNeeded(context)
        })
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        PayLogUtil.logInfoWithTag(
            TAG,
            "hasLaunchPermissionSetting:$launchedPermissionSetting"
        )
        if (launchedPermissionSetting) {
            // The flag is cleared first, so only one re-check runs per trip to settings; if the
            // activity is gone, the check is skipped.
            launchedPermissionSetting = false
            val activity = activityRef.get() ?: return
            requestPermissionsIfNeeded(activity)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Dismissing here keeps a dialog from outliving its activity, and nulling the field lets a
        // later call build a fresh one.
        permissionSettingsDialog?.apply {
            if (isShowing) {
                dismiss()
            }
            permissionSettingsDialog = null
        }

        statementDialog?.apply {
            if (isShowing) {
                dismiss()
            }
            statementDialog = null
        }
    }

    companion object {
        private const val TAG = "StatementObserver"
        private const val PERMISSION_KEY = "RequestMultiplePermissions"
        private const val AUTHORITY_REQUEST_KEY = "authority_request_key"
        private const val AUTHORITY_BUNDLE_KEY = "authority_bundle_key"
        /**
         * This has the same value as PackageManager.PERMISSION_DENIED.
         */
        private const val PERMISSION_DENIED = -1
    }
}
