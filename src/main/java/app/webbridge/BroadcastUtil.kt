package app.webbridge

import android.content.Context
import android.content.Intent

/** Sends the web page's broadcasts; the caller sets the receiving package on the intent. */
object BroadcastUtil {
    fun sendPackageBroadcast(context: Context, intent: Intent) = context.sendBroadcast(intent)
}
