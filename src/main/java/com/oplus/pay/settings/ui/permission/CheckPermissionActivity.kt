/*
 * Runs a single runtime-permission request on its own screen and reports the outcome to a
 * StateListener. launch stores the listener under a token in the static callbacks map, then starts
 * this activity with the token and texts as extras. onCreate reads the extras, and
 * requestPermission either asks at once on Q and above or first shows AuthorityDialogFragment and
 * asks only after consent. Each result path reports true or false through the map entry and
 * finishes, or shows a dialog that offers the app's settings page. onDestroy drops the entry
 * unless the screen is being recreated.
 */
package com.oplus.pay.settings.ui.permission

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.callback2.StateListener
import app.dialog2.PayDialogs
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.cta.AuthorityDialogFragment
import com.oplus.pay.ui.BaseActivity
import contract.RequestPermissionContract
import java.lang.ref.SoftReference

class CheckPermissionActivity : BaseActivity() {
    /**
     * All four are read from the intent in onCreate and become empty strings when an extra is
     * missing. processToken is the key into callbacks.
     */
    private var processToken: String = ""
    private var permission: String = ""
    private var tipMsg = ""
    private var authorityContent: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // When PatchProxy reports the call as supported, the body below is skipped, including
        // super.onCreate.
        if (PatchProxy.proxy(arrayOf(savedInstanceState), this, changeQuickRedirect, false, 11092, arrayOf(Bundle::class.java), Void.TYPE).isSupported) {
            return
        }
        super.onCreate(savedInstanceState)
        showSystemBars()
        processToken = intent.getStringExtra("key_process_token") ?: ""
        permission = intent.getStringExtra("key_permission") ?: ""
        tipMsg = intent.getStringExtra("key_tip_msg") ?: ""
        authorityContent = intent.getStringExtra("key_tip_authority_content") ?: ""
        // This must follow the extra reads, because requestPermission uses permission and
        // authorityContent.
        requestPermission()
    }

    private fun requestPermission() {
        if (PatchProxy.proxy(arrayOfNulls(0), this, changeQuickRedirect, false, 11093, arrayOfNulls(0), Void.TYPE).isSupported) {
            return
        }
        // Registration happens during onCreate, which the Activity Result API requires before the
        // activity is started. One launcher serves both the direct request and the request made
        // after consent.
        val requestPermissionLauncher = registerForActivityResult(RequestPermissionContract()) {
                isGranted ->
            onPermissionResult(isGranted)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestPermissionLauncher.launch(permission)
        } else {
            val fragment = AuthorityDialogFragment.newInstanceWithContent(authorityContent)
            // The listener is bound to this activity's lifecycle and fires for results sent under
            // "authority_request_key". It passes the launcher along so that consent can start the
            // request.
            supportFragmentManager?.setFragmentResultListener(
                "authority_request_key",
                this,
            ) { key, bundle ->
                onAuthorityResult(
                    requestPermissionLauncher,
                    key,
                    bundle,
                )
            }
            fragment.show(supportFragmentManager, "BottomAuthorityDialog")
        }
    }

    /**
     * 当前应用权限结果值的回调
     */
    private fun onPermissionResult(isGranted: Boolean) {
        // Every outcome finishes the activity except a denial with no rationale, which keeps the
        // screen open for the settings dialog.
        if (PatchProxy.proxy(arrayOf(this, if (isGranted) 1.toByte() else 0.toByte()), null, changeQuickRedirect, true, 11097, arrayOf(CheckPermissionActivity::class.java, java.lang.Boolean.TYPE), Void.TYPE).isSupported) {
            return
        }
        PayLogUtil.logError("$permission :isGranted:$isGranted")
        if (isGranted) {
            // get() returns null if the entry was removed or the SoftReference was cleared by the
            // garbage collector, and the result then reaches no one.
            callbacks[processToken]?.get()?.onStateChanged(true)
            finish()
        } else {
            // After a denial, false usually means the system will not prompt again, for example
            // because "don't ask again" was chosen. The user is then offered the settings page
            // instead.
            val shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                permission,
            )
            if (shouldShowRequestPermissionRationale) {
                // 禁止，未选中”不再提示“
                callbacks[processToken]?.get()?.onStateChanged(false)
                finish()
            } else {
                createGetPermissionDialog(tipMsg)
            }
        }
    }

    /**
     * @param key The requestKey passed to setFragmentResultListener
     * @param bundle The result bundle passed by AuthorityDialogFragment
     */
    private fun onAuthorityResult(
        requestPermissionLauncher: ActivityResultLauncher<String>,
        key: String,
        bundle: Bundle,
    ) {
        if (PatchProxy.proxy(arrayOf(requestPermissionLauncher, this, key, bundle), null, changeQuickRedirect, true, 11098, arrayOf(ActivityResultLauncher::class.java, CheckPermissionActivity::class.java, String::class.java, Bundle::class.java), Void.TYPE).isSupported) {
            return
        }
        // Declining the authority dialog reports false to the listener and finishes. onDestroy then
        // drops its entry.
        if (bundle.getBoolean("authority_bundle_key", false)) {
            requestPermissionLauncher.launch(permission)
        } else {
            callbacks[processToken]?.get()?.onStateChanged(false)
            finish()
        }
    }

    private fun createGetPermissionDialog(tipMsg: String) {
        if (PatchProxy.proxy(arrayOf(tipMsg), this, changeQuickRedirect, false, 11094, arrayOf(String::class.java), Void.TYPE).isSupported) {
            return
        }
        // Negative reports false and finishes. Positive opens this app's details in system
        // settings and finishes without calling the listener. Any other button value does nothing.
        val onClickListener = DialogInterface.OnClickListener { dialog, which ->
            if (PatchProxy.proxy(arrayOf(this, dialog, which), null, changeQuickRedirect, true, 11099, arrayOf(CheckPermissionActivity::class.java, DialogInterface::class.java, Int::class.java), Void.TYPE).isSupported) {
                return@OnClickListener
            }
            PayLogUtil.logDebugWithTag("CheckPermissionActivity", "which=$which")
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    callbacks[processToken]?.get()?.onStateChanged(false)
                    finish()
                }
                DialogInterface.BUTTON_POSITIVE -> {
                    openAppSettings(this)
                    finish()
                }
            }
        }

        val permissionDialog = PayDialogs.showDialogWithTitleLines(
            this,
            AppContext.requiredContext.getString(R.string.setting_permission_show_policy),
            tipMsg,
            AppContext.requiredContext.getString(R.string.sure_quit),
            AppContext.requiredContext.getString(R.string.permission_setting),
            onClickListener,
        )
        // The dialog is shown only while the activity is not finishing and the dialog is not
        // already up.
        if (!isFinishing && !permissionDialog.isShowing) {
            permissionDialog.show()
        }
        // Dismisses the dialog when the activity is destroyed, so its window is not left attached
        // to a destroyed activity.
        this@CheckPermissionActivity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                if (PatchProxy.proxy(arrayOf(owner), this, changeQuickRedirect, false, 11102, arrayOf(LifecycleOwner::class.java), Void.TYPE).isSupported) {
                    return
                }
                super.onDestroy(owner)
                PayLogUtil.logErrorWithTag("CheckPermissionActivity", "permissionDialog#dismiss" + permissionDialog.isShowing)
                if (permissionDialog.isShowing) {
                    permissionDialog.dismiss()
                }
            }
        })
    }

    private fun openAppSettings(context: Context) {
        if (PatchProxy.proxy(arrayOf(context), this, changeQuickRedirect, false, 11095, arrayOf(Context::class.java), Void.TYPE).isSupported) {
            return
        }
        // Builds package:<packageName> data for the application details settings screen.
        // FLAG_ACTIVITY_NEW_TASK lets the start work from any Context, not only an Activity.
        val baseIntent = Intent()
        baseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        baseIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        baseIntent.data = Uri.fromParts("package", context.packageName, null)
        context.startActivity(baseIntent)
    }

    override fun onDestroy() {
        if (PatchProxy.proxy(arrayOfNulls(0), this, changeQuickRedirect, false, 11096, arrayOfNulls(0), Void.TYPE).isSupported) {
            return
        }
        super.onDestroy()
        // Removes the entry so the static map does not keep listeners after this screen is gone,
        // unless the screen is only being recreated for a configuration change.
        if (!isChangingConfigurations) {
            callbacks.remove(processToken)
        }
    }

    /**
     * Builds the launch intent and records the listener. launch reaches this through the shared
     * companion instance.
     */
    class PermissionLauncher internal constructor() {
        fun show(
            activity: ComponentActivity,
            permission: String,
            tipMsg: String,
            authorityContent: String,
            callback: StateListener,
        ) {
            if (PatchProxy.proxy(arrayOf(activity, permission, tipMsg, authorityContent, callback), this, changeQuickRedirect, false, 11101, arrayOf(ComponentActivity::class.java, String::class.java, String::class.java, String::class.java, StateListener::class.java), Void.TYPE).isSupported) {
                return
            }
            val intent = Intent(activity, CheckPermissionActivity::class.java)
            // The token is this Intent's hashCode as a decimal string. If two launches produce the
            // same string, the later listener replaces the earlier one in the map.
            val code = intent.hashCode()
            val hashCodeStr = code.toString()
            @Suppress("SpellCheckingInspection")
            val outBundle: Bundle = Bundle()
            intent.putExtra("key_process_token", hashCodeStr)
            intent.putExtra("key_permission", permission)
            intent.putExtra("key_tip_msg", tipMsg)
            intent.putExtra("key_tip_authority_content", authorityContent)
            PayLogUtil.logError("hashCodeStr:$hashCodeStr")
            // The SoftReference does not hold the listener strongly, so the caller must keep its
            // own reference until the result arrives.
            callbacks[hashCodeStr] = SoftReference(callback)
            activity.startActivity(intent)
        }

        companion object {
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    companion object {
        var changeQuickRedirect: ChangeQuickRedirect? = null
        /**
         * A single PermissionLauncher shared by all calls to launch.
         */
        val companion = PermissionLauncher()
        /**
         * Static and shared by every instance. launch writes entries, the result paths read them,
         * and onDestroy removes them. A plain HashMap, so all access is expected on one thread.
         */
        private val callbacks: HashMap<String, SoftReference<StateListener>> =
            hashMapOf()

        /**
         * @param tipMsg 开发者提供，失败提示的语句
         * @param authorityContent API < Q 时先以弹窗展示的授权说明，
         * 用户同意后再申请权限
         * */
        @JvmStatic
        fun launch(
            activity: ComponentActivity,
            permission: String,
            tipMsg: String,
            authorityContent: String,
            callback: StateListener,
        ) {
            if (PatchProxy.proxy(arrayOf(activity, permission, tipMsg, authorityContent, callback), null, changeQuickRedirect, true, 11100, arrayOf(ComponentActivity::class.java, String::class.java, String::class.java, String::class.java, StateListener::class.java), Void.TYPE).isSupported) {
                return
            }
            companion.show(activity, permission, tipMsg, authorityContent, callback)
        }

        /**
         * Returns the live map itself, so callers see and can change the same entries that launch
         * adds and onDestroy removes.
         */
        @JvmStatic
        fun getCallbacks() = callbacks
    }
}
