/*
 * Sends a broadcast, adding the background-receiver flag on API 26 and later when the intent
 * targets another package.
 */
package app.broadcast

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils

object BroadcastSender {

    @SuppressLint("WrongConstant")
    @JvmStatic
    fun sendBroadcastSafely(context: Context, intent: Intent) {
        val targetPackage = intent.`package`
        // 如果广播的接收方 包名 与发送方包名一致，直接发送第三方包名广播
        // 或者是 android 低于8的版本
        if (!TextUtils.equals(context.packageName, targetPackage) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An intent with no package set also differs from the sender's name, so it gets the
            // flag too.
            intent.addFlags(0x01000000) // Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND
        }
        context.sendBroadcast(intent)
    }
}
