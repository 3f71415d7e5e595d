/*
 * Finds the current process name by trying several sources in turn and caching the first non-empty
 * result in cachedProcessName. The order is Application.getProcessName on API 28 and up, then
 * reflection on ActivityThread, then /proc/<pid>/cmdline, and last the running app process list,
 * which falls back to the package name. isMainProcess and safeProcessName both derive their values
 * from getProcessName. Several of these paths read GlobalConfigHelper.context.
 */
package com.oplus.nearx.track.internal.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.heytap.common.util.safeApi
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import java.io.BufferedReader
import java.io.FileReader

object ProcessUtil {
    /**
     * Computed only on first access and then fixed. The process is the main one when its name
     * equals the package name, so "com.example:push" gives false.
     */
    private val isMainProcessLazy = lazy {
        GlobalConfigHelper.context.getPackageName() == getProcessName()
    }

    /**
     * An empty value means the name is not resolved yet. Volatile makes a write visible to other
     * threads, but two threads making the first call at once may both run the lookup chain.
     */
    @Volatile
    private var cachedProcessName: String = ""

    val isMainProcess: Boolean
        get() = isMainProcessLazy.value

    private val processNameFromRunningApps: String
        get() {
            // The package name is returned unchanged if the pid is not listed or the lookup
            // throws.
            var processName = GlobalConfigHelper.context.getPackageName()
            try {
                val pid = android.os.Process.myPid()
                val mActivityManager = GlobalConfigHelper.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

                for (appProcess in mActivityManager.runningAppProcesses) {
                    if (appProcess.pid == pid) {
                        processName = appProcess.processName
                        break
                    }
                }
            } catch (t: Throwable) {
                // Do nothing
            }

            return processName
        }


    private val processNameFromReflection: String
        get() {
            var processName = ""
            try {
                // Passing false loads the class without running its static initializers.
                Class.forName("android.app.ActivityThread", false, Application::class.java.classLoader)
                        .getDeclaredMethod("currentProcessName")
                        .apply { isAccessible = true }
                        .invoke(null)?.run {
                            // Only a String result is accepted; any other result leaves the name
                            // empty.
                            when (this) {
                                is String -> processName = this
                            }
                        }
            } catch (t: Throwable) {
                processName = ""

            }
            if (processName.isEmpty()) {
                LogContext.getLogger().log("TrackExt", "ProcessName get by Cmd is $processName")
            }
            return processName
        }

    private fun getProcessNameFromApplication(): String? {
        // Application.getProcessName exists only from API 28. Below that, null makes
        // getProcessName try the next source.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()?.also {
                LogContext.getLogger().log("TrackExt", "ProcessName get by Application is $it")
            }
        }
        return null
    }

    /**
     * 快速获取安全的进程名后缀（第一个':'之后的部分，其余':'替换为'_'）    <br></br> 无后缀或出现异常时返回完整进程名
     */
    val safeProcessName: String
        get() {
            var processName = getProcessName()
            try {
                // For "com.example:push:remote" the index is 11 and the result is "push_remote".
                // Without a colon the index is -1, so the full name is kept.
                val index = processName.indexOf(":").safeApi()
                if (index > 0) processName =
                    processName.substring(index + 1).replace(":".toRegex(), "_")
            } catch (e: Throwable) {
                // Do nothing
            }

            return processName
        }


    /**
     * Returns the name of current process.
     * The name is cached once found; as a last resort the name from the running app processes
     * (or the package name) is returned.
     */
    fun getProcessName(): String {
        // Each fallback below runs only while the result is still empty.
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName
        }
        cachedProcessName = getProcessNameFromApplication() ?: ""

        if (TextUtils.isEmpty(cachedProcessName)) {
            cachedProcessName = processNameFromReflection
        }
        if (TextUtils.isEmpty(cachedProcessName)) {
            cachedProcessName = processNameFromCmdline
        }
        if (TextUtils.isEmpty(cachedProcessName)) {
            val processName = processNameFromRunningApps
            LogContext.getLogger().log(
                "TrackExt",
                "get ProcessName by runningAppProcesses is $processName"
            )
            cachedProcessName = processName
        }
        return cachedProcessName
    }

    private val processNameFromCmdline: String
        get() {
            var processName = ""
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(FileReader("/proc/" + android.os.Process.myPid() + "/cmdline"))
                // If readLine returns null, assigning it to this non-null String throws, and that
                // exception is caught, so the name stays empty.
                processName = reader.readLine()
                if (!TextUtils.isEmpty(processName)) {
                    try {
                        // cmdline arguments end in NUL characters, and NUL sorts below ' ', so
                        // this trim removes trailing NULs and whitespace.
                        processName = processName.trim { it <= ' ' }
                    } catch (t: Exception) {
                        // Do nothing
                    }

                }
            } catch (t: Exception) {
                // Do nothing
            } finally {
                // Closing runs in finally, so the file is released even when reading failed.
                try {
                    reader?.close()
                } catch (t: Exception) {
                    // Do nothing
                }
            }
            if (processName.isEmpty()) {
                LogContext.getLogger().log("TrackExt", "ProcessName get by Cmd is $processName")
            }

            return processName
        }
}
