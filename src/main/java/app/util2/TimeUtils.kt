/*
 * Returns the current local time as text, down to milliseconds.
 */
@file:JvmName("TimeUtils")

package app.util2

import java.text.SimpleDateFormat
import java.util.Date

fun Any.formatCurrentTime(): String {
    return SimpleDateFormat("yyyy-MM-dd:HH:mm:ss.SSS").format(Date())
}
