/*
 * Streams an installed resource file to the WebView and times it. The first time the
 * three-argument read hits end of stream, the elapsed time since construction is logged and, when
 * above 50 ms, reported. Later calls return -1 without reading the wrapped stream again. The
 * single-byte read() is not overridden and is not timed.
 */
package com.braratra.lanvidex.core

import hub.AnalyticsHub
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import lanvidex.LanviDexReporter

class LanviDexResInputStream(file: File?, private val url: String) : BufferedInputStream(FileInputStream(file)) {
    private var readState = 0
    private val startTime: Long

    @Throws(IOException::class)
    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (readState == -1) {
            return -1
        }
        val readSize = super.read(b, off, len)
        if (readSize == -1) {
            readState = -1
            val time = System.currentTimeMillis() - startTime
            if (time > 50) {
                LanviDexReporter.reportReadTimeout(url, time)
            }
            AnalyticsHub.logger.d(TAG, "read timeout, time:$time, url:$url, ")
        }
        return readSize
    }

    companion object {
        private const val TAG = "LanviDexResInputStream"
    }

    init {
        // Set at construction, so the measured time also covers any wait before the first read.
        startTime = System.currentTimeMillis()
    }
}
