/*
 * Sends a broadcast describing a named failure to one fixed receiver component, guarded by a
 * permission. The init block fills two lookup tables keyed by the same failure names.
 * reportException looks the given name up in both tables and puts whatever it finds into the
 * intent extras, together with the caller's package name and a fixed package name.
 */
package galvinix

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.collection.ArrayMap

class ExceptionReporter {

    /**
     * Maps a failure name to the exception code that is sent under exceptionKey.
     */
    private val errorCodes: MutableMap<String?, Int?> = ArrayMap()

    /**
     * Maps the same failure names to the log code sent under logsKey. Different names can share a
     * code: both bind failures map to 35.
     */
    private val errorNotifyCodes: MutableMap<String?, Int?> = ArrayMap()

    private val rootPkgNameKey = "rootpkgname"

    private val exceptionPkgNameKey = "exceptionpkgname"

    private val exceptionKey = "exception"

    private val logsKey = "logs"

    private val receiverPackage = "com.oplus.crashbox"

    private val receiverClass = "com.oplus.crashbox.profile.ThirdExceptionReportReceiver"

    private val receiverPermission = "com.oplus.crashbox.RECEIVE_PERMISSION"

    private val aliPayPackage = "com.eg.android.AlipayGphone"

    private val reportAction = "com.oplus.eap.THIRD_EXCEPTION_REPORT"

    init {

        // 错误码预定义
        errorCodes["bindServiceFail"] = 1000
        errorCodes["bindServiceTimeout"] = 1001
        errorCodes["bindServiceEx"] = 1002
        errorCodes["startActivityEx"] = 1003

        // Log 码预定义
        errorNotifyCodes["bindServiceFail"] = 35
        errorNotifyCodes["bindServiceTimeout"] = 35
        errorNotifyCodes["bindServiceEx"] = 39
        errorNotifyCodes["startActivityEx"] = 39
    }

    /**
     * An exName missing from the tables still sends the broadcast, only without the exception and
     * log extras, because each put runs only when its lookup is non-null.
     */
    fun reportException(context: Context, exName: String) {
        val intent = Intent()
        // 使已停止的应用也能接收此广播
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
        intent.action = reportAction
        val bundle = Bundle()
        bundle.putString(rootPkgNameKey, context.packageName)    // sdk接入方包名
        bundle.putString(exceptionPkgNameKey, aliPayPackage)     // 异常模块包名
        errorCodes[exName]?.let { bundle.putInt(exceptionKey, it) }         // 异常码
        errorNotifyCodes[exName]?.let { bundle.putInt(logsKey, it) }        // log码
        intent.putExtras(bundle)
        // Setting the class name makes the intent explicit, so only that component is targeted.
        // The permission argument means the broadcast is delivered only if the receiver holds
        // receiverPermission.
        intent.setClassName(receiverPackage, receiverClass)
        context.sendBroadcast(intent, receiverPermission)
    }

}
