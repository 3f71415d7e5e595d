/*
 * Answers questions about the wallet app and the device type: whether either wallet package is
 * installed or enabled, which package and version apply, and which device-specific package name to
 * use. Package names come from DigestHelper.decode on each access. checkWalletStatus runs these
 * checks in order, and openWalletHome launches the wallet by URI.
 */
package pay.channel.provider

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.appinfo.AppInfo
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.digest.DigestHelper

object WalletHelper {

    @JvmStatic
    fun hasEnabledWalletApp(context: Context): Boolean {
        val flag = (AppInfo.helper.isPackageEnabled(context, newWalletPackage) ||
                AppInfo.helper.isPackageEnabled(context, legacyWalletPackage))
        return flag
    }

    @JvmStatic
    fun hasWalletApp(context: Context): Boolean {
        val flag = (AppInfo.helper.isPackageInstalled(context, newWalletPackage)
                || AppInfo.helper.isPackageInstalled(context, legacyWalletPackage))
        return flag
    }

    @JvmStatic
    fun isWalletVersionValid(context: Context): Boolean {
        // Returns false when the version code of the resolved package is exactly 1 or is 344 or
        // more. For example, 343 gives true and 344 gives false.
        val isUnVaild = (getWalletVersionCode(context) == 1 || getWalletVersionCode(context) >= 344)
        return !isUnVaild
    }

    /**
     * The checks run in order and the first match wins: -1 when neither package is installed, -2
     * when neither is enabled, -3 when isWalletVersionValid returns true (for example version
     * 343), otherwise 0 (for example version 344).
     */
    fun checkWalletStatus(context: Context): Int {
        var status = 0
        if (!hasWalletApp(context)) {
            status = -1
        } else if (!hasEnabledWalletApp(context)) {
            status = -2
        } else if (isWalletVersionValid(context)) {
            status = -3
        }
        return status
    }

    private val primaryPackage: String
        get() = DigestHelper.decode("GXXG(Xiq")

    @JvmStatic
    fun resolvePackageName(): String {
        // Primary is tested before tertiary and secondary, so a device that matches several gets
        // the first match. A device that matches none gets an empty string.
        return when {
            DeviceInfoHelper.isPrimaryDevice() -> {
                primaryPackage
            }

            DeviceInfoHelper.isTertiaryDevice(AppContext.getAppContext()) -> {
                tertiaryPackage
            }

            DeviceInfoHelper.isSecondaryDevice() -> {
                secondaryPackage
            }

            else -> {
                ""
            }
        }
    }

    private val secondaryPackage: String
        get() = DigestHelper.decode("zmidem(Xiq")

    private val tertiaryPackage: String
        get() = DigestHelper.decode("GfmXd}{(Xiq")

    private val newWalletPackage: String
        get() = DigestHelper.decode("kge&naf{`mdd&\u007fiddm|")

    private val legacyWalletPackage: String
        get() = DigestHelper.decode("kge&kgdgzg{&\u007fiddm|")

    @JvmStatic
    fun resolveWalletPackage(context: Context): String {
        // Tertiary devices and Android 10 (Q) or newer use the new package. Older releases use the
        // legacy one.
        return when {
            DeviceInfoHelper.isTertiaryDevice(context) -> {
                newWalletPackage
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                newWalletPackage
            }

            else -> {
                legacyWalletPackage
            }
        }
    }

    private fun getWalletVersionCode(context: Context): Int {
        // Only the resolved package is queried, whereas hasWalletApp accepts either package.
        return AppInfo.helper.getVersionCodeFor(context, resolveWalletPackage(context))
    }

    @JvmStatic
    fun openWalletHome(context: Context) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        intent.data = Uri.parse("wallet://fintech/main/index")
        // NEW_TASK lets a non-Activity context start the activity. If nothing handles the wallet
        // URI, startActivity throws ActivityNotFoundException.
        intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
}
