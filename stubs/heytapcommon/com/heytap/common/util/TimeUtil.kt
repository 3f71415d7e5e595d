// Stand-in for the heytap common library's time and null helpers (com.heytap.common.util, not
// served).
package com.heytap.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun nowMillis(): Long = System.currentTimeMillis()

fun formattedNow(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Date())

fun Int?.safeApi(): Int = this ?: 0
