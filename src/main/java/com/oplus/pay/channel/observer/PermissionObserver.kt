/*
 * Asks for the legacy storage read and write permissions on devices below SDK 29 and reports the
 * outcome through resultLiveData as a Resource. The launcher is registered in onCreate of the
 * observed lifecycle, so requestPermissionsIfNeeded and showStatement depend on that having run
 * first. showStatement may show an explanation dialog whose confirm button leads into
 * requestPermissionsIfNeeded, which either posts success at once or launches the system request.
 * The system answer arrives in onPermissionResult, which posts an error or success. On SDK 29 and
 * above both entry points post success without asking.
 */
package com.oplus.pay.channel.observer

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.ui.util.UiHelper
import dialog.AlertDialogBuilder
import java.lang.ref.SoftReference

class PermissionObserver(
    private val registry: ActivityResultRegistry,
    private val activityRef: SoftReference<FragmentActivity>,
) : CompatAabLifeLifecycle() {
    companion object {
        private const val REQ_TAG = "RequestStoragePermissions"
    }

    /**
     * Backing store for resultLiveData; every outcome goes through postResult, which sets value
     * directly and so must run on the main thread.
     */
    private val mutableResultLiveData = MutableLiveData<Resource<Boolean>>()

    val resultLiveData: LiveData<Resource<Boolean>> get() = mutableResultLiveData

    private lateinit var launcher:ActivityResultLauncher<Array<String>>

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Registering with the owner ties the callback to its lifecycle; AndroidX requires this
        // before the owner reaches STARTED, which is why it happens in onCreate rather than at
        // request time.
        launcher = registry.register(
            REQ_TAG,
            owner, ActivityResultContracts.RequestMultiplePermissions()
        ) { map -> onPermissionResult(map) }
    }

    /**
     * 处理权限请求结果。
     * @param map 权限请求结果的映射，键为权限名称，值为权限是否被授予。
     */
    private fun onPermissionResult(map: Map<String, Boolean>) {
        // If the activity has been reclaimed from the soft reference, the result is dropped and
        // nothing is posted.
        activityRef.get()?.let { activity ->
            var allGranted = map.isNotEmpty()
            // An empty map leaves allGranted false and posts no success.
            map.forEach { (t, u) ->
                PayLogUtil.logErrorWithTag("PermissionObserver", "$t -- $u")
                if (!u) {
                    // 权限未被授予时，检查是否应显示权限请求的理由
                    val shouldShow = ActivityCompat
                        .shouldShowRequestPermissionRationale(activity, t)
                    // A denial that still allows a rationale means the user can be asked again. An
                    // error with code 1001 is posted for each such entry, so two denied
                    // permissions post it twice.
                    if (shouldShow) {
                        postResult(Resource.errorWithCode("1001", "reject permission"))
                        allGranted = false
                    } else {
                        // Because this sits inside inline forEach and let, it returns from
                        // onPermissionResult itself: no result is posted, and later entries are
                        // neither logged nor checked.
                        return // 如果用户选择了“不再询问”，直接返回
                    }
                }
            }
            // For example, {READ: true, WRITE: true} keeps allGranted true and posts success; any
            // rationale denial has already set it false.
            if (allGranted) {
                postResult(Resource.success(null))
            }
        }
    }

    /**
     * 更新权限请求的结果。
     * @param resource 权限请求的结果
     */
    private fun postResult(resource: Resource<Boolean>) {
        mutableResultLiveData.value = resource
    }

    /**
     * 请求权限并处理结果。
     * @param activity 需要请求权限的Activity实例
     */
    fun requestPermissionsIfNeeded(activity: Activity) {
        // Below SDK 29 both permissions are required; from 29 on, success is posted without any
        // check.
        if (Build.VERSION.SDK_INT < 29) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
                PayLogUtil.logInfoWithTag("PermissionObserver", "requestPermissionsIfNeeded:already have read and write permission")
                postResult(Resource.success(null))
                return
            }
            // The launcher is lateinit, so reaching this before onCreate throws; the answer comes
            // back through onPermissionResult.
            launcher.launch(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            )
        } else {
            postResult(Resource.success(null))
        }
    }

    /**
     * 显示一个对话框，提示用户是否允许应用访问外部存储。
     * @param activity 需要显示对话框的Activity实例
     */
    fun showStatement(activity: Activity) {
        // From SDK 29 on no dialog is shown and success is posted at once, as in
        // requestPermissionsIfNeeded.
        if (Build.VERSION.SDK_INT >= 29) {
            postResult(Resource.success(null))
            return
        }
        // When both permissions are already granted, the dialog is skipped, matching the check in
        // requestPermissionsIfNeeded.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            PayLogUtil.logInfoWithTag("PermissionObserver", "showStatement:already have read and write permission")
            postResult(Resource.success(null))
            return
        }
        val title = AppContext.requiredContext.getString(R.string.opay_trade_center_enable_storage_permissions_headline)
        val message = AppContext.requiredContext.getString(R.string.opay_trade_center_enable_storage_permissions_tip)
        val positiveText = AppContext.requiredContext.getString(R.string.opay_trade_center_enable_storage_permissions_confirm)
        val navigationText = AppContext.requiredContext.getString(R.string.opay_trade_center_enable_storage_permissions_cancel)
        val builder = AlertDialogBuilder(activity, UiHelper.getInstance()
            .getDialogStyle(activity, false))
        // Only the confirm button continues to the request; cancel has no listener, so declining
        // posts no result.
        builder.setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText, { _: DialogInterface, _: Int -> requestPermissionsIfNeeded(activity) }, true)
            .setNegativeButton(navigationText, null)
            .create()
        builder.show()
    }
}
