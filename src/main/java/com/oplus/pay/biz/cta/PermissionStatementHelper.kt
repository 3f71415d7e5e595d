/*
 * Decides whether the privacy statement must be shown, and records when it is accepted. The
 * decision draws on the build flavour, the SDK level, the READ_PHONE_STATE grant, a secure setting
 * and cached flags. saveStatementAgreed writes "permission_agree_checked" to the "sp_permission"
 * key (China) or the "oversea_sp_permission" key, and that changes what shouldShowStatement and
 * needShowStatement later return.
 */
package com.oplus.pay.biz.cta

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.BizHelper
import pay.storage.CacheHelper

object PermissionStatementHelper {
    private val savedPermissionState: String?
        get() = CacheHelper.open()
            ?.getString("sp_permission", "permission_exit")

    private val isPermissionStatementDone: Boolean
        get() {
            val state = savedPermissionState
            // This is true when nothing is saved or when "permission_agree_no_checked" is saved,
            // and false with no store at all or after the China flavour saves
            // "permission_agree_checked".
            return "permission_exit" == state ||
                    "permission_agree_no_checked" == state
        }

    private val isOverseaStatementAccepted: Boolean
        get() = "permission_exit" !=
                CacheHelper.open()?.getString(
                    "oversea_sp_permission",
                    "permission_exit"
                )

    fun isEnhanceServiceEnabled(context: Context): Boolean {
        var enhanceService: Int = -1
        try {
            enhanceService = Settings.Secure.getInt(
                context.contentResolver,
                "pay_enhance_service",
                -1
            )
            PayLogUtil.logDebug("enhance_service:" + enhanceService)
        } catch (e: Throwable) {
            PayLogUtil.logError("enhance_service reflect fail")
        }
        // Any failure while reading the setting leaves -1, so only a stored value of exactly 1
        // counts as enabled.
        return enhanceService == 1
    }

    fun shouldShowStatement(context: Context): Boolean =
        if (BizHelper.isFlavorChina()) {
            // On the China flavour this is the inverse of needShowStatement.
            !needShowStatement(context)
        } else {
            isOverseaStatementAccepted
        }

    fun needShowStatement(context: Context): Boolean {
        if (isEnhanceServiceEnabled(context)) return false

        if (!BizHelper.isFlavorChina()) {
            PayLogUtil.logInfo("exp no needShowStatement")
            return false
        }

        var needShowStatement = false
        val sdkVersion = Build.VERSION.SDK_INT

        if (sdkVersion >= Build.VERSION_CODES.M &&
            BizHelper.isFlavorChina()
        ) {
            val phoneState =
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                )
            PayLogUtil.logDebug("READ_PHONE_STATE=$phoneState")
            val notAuthPermissions: MutableList<String> = ArrayList()
            if (PackageManager.PERMISSION_DENIED == phoneState) {
                notAuthPermissions.add(Manifest.permission.READ_PHONE_STATE)
            }

            // On the platform SDK the permission state is ignored and only the cached value
            // counts.
            needShowStatement = if (BizHelper.isPlatformSdk()) {
                isPermissionStatementDone
            } else {
                // Example: on API 28, with READ_PHONE_STATE denied, the result is true whatever is
                // cached; on API 29 it falls back to the cached state.
                if (sdkVersion < Build.VERSION_CODES.Q && notAuthPermissions.size > 0) {
                    true
                } else {
                    isPermissionStatementDone
                }
            }
        }
        return needShowStatement
    }

    fun saveStatementAgreed() {
        if (BizHelper.isFlavorChina()) {
            // Nothing is written if CacheHelper.open() returns null.
            CacheHelper.open()?.putString(
                "sp_permission",
                "permission_agree_checked"
            )
        } else {
            CacheHelper.open()?.putString(
                "oversea_sp_permission",
                "permission_agree_checked"
            )
        }
    }
}
