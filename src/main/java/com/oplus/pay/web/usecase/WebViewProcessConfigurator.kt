/*
 * Gives each app process its own WebView data directory by using the current process name as the
 * directory suffix. configWebView looks the name up through getProcessName, which scans the
 * running processes for this process's pid.
 */
package com.oplus.pay.web.usecase

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView
import com.oplus.pay.basic.PayLogUtil

/**
 * data dir 基于运行进程进行分离
 */
object WebViewProcessConfigurator {

    fun configWebView(context: Context?) {
        // setDataDirectorySuffix exists only from API 28, so older devices and a null context
        // return at once.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return
        }
        val processName: String? = getProcessName(context = context.applicationContext)
         PayLogUtil.logInfo(msg = "configWebView#processName:$processName")
        // The call throws if a WebView was already used in this process, so configWebView must run
        // before any WebView is created; a failure is only logged.
        val result: Result<Unit> = runCatching {
            WebView.setDataDirectorySuffix(processName ?: "")
        }
        result.exceptionOrNull()?.let {
            //异常捕获
             PayLogUtil.logError(msg = "configWebView:$it")
        }
    }

    fun getProcessName(context: Context): String? {
        val listActivity: ActivityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses: MutableList<ActivityManager.RunningAppProcessInfo>? =
            listActivity.runningAppProcesses
        if (runningAppProcesses == null) {
             PayLogUtil.logErrorWithTag(
                tag = "getProcessName",
                msg = "runningAppProcesses is null"
            )
            return null
        }
        for (item in runningAppProcesses) {
            if (item.pid == Process.myPid()) {
                return item.processName
            }
        }
        // Null when the process list is missing or holds no entry with this pid.
        return null
    }
}
