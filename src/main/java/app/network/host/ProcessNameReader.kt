/*
 * Finds the current process name by reading /proc/<pid>/cmdline. It returns that name only if it
 * contains the app's package name. readCmdline gives the trimmed first line of the file, or null
 * on any read failure. getCurrentProcessName turns a null, empty or non-matching name into null.
 */
package app.network.host

import android.content.Context
import android.os.Process
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

object ProcessNameReader {

    @Suppress("SameParameterValue")
    private fun readCmdline(pid: Int): String? {
        val path = "/proc/$pid/cmdline"
        var bufferedReader: BufferedReader? = null
        try {
            bufferedReader = BufferedReader(FileReader(path))
            var line = bufferedReader.readLine()
            if (line != null && line.isNotEmpty()) {
                // Strips leading and trailing characters up to and including the space character,
                // which covers the NUL bytes that end cmdline entries.
                line = line.trim { it <= ' ' }
            }
            return line
        } catch (e: Exception) {
            // ignore
        } finally {
            try {
                bufferedReader?.close()
            } catch (e: IOException) {
                // ignore
            }
        }
        // Reached only after an exception, once the reader has been closed.
        return null
    }

    /**
     * 获取当前进程名
     */
    fun getCurrentProcessName(context: Context): String? {
        var processName: String? = null
        try {
            processName = readCmdline(Process.myPid())
        } catch (e: Exception) {

        }

        if (processName == null || processName.isEmpty()) {
            return null
        }

        // For package com.example.app, both "com.example.app" and "com.example.app:remote" are
        // returned.
        if (processName.contains(context.packageName)) {
            return processName
        }

        return null
    }
}
