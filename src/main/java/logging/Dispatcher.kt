package logging

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import com.oplus.pay.basic.AppContext
import org.json.JSONObject
import java.security.MessageDigest
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The track SDK's shared helpers: its one worker thread, event data to JSON, event keys, its log
 * and the state it checks before storing or sending. Callers import it under several packages;
 * this is the one definition they point at.
 */
object Dispatcher {

    /** Work runs one task at a time, in the order it was handed in. */
    private val worker: Executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "track-dispatcher").apply { isDaemon = true }
    }

    private val logger = Logger()

    @JvmStatic
    fun execute(block: () -> Unit) {
        worker.execute { block() }
    }

    @JvmStatic
    fun toJsonString(data: JSONObject): String = data.toString()

    /** The lowercase hex MD5 of the text: equal texts give equal keys. */
    @JvmStatic
    fun hash(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    @JvmStatic
    fun log(msg: String, tag: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun getLogger(): Logger = logger

    @JvmStatic
    fun getStackTraceString(t: Throwable?): String = Log.getStackTraceString(t)

    /** Tracking stores and sends its records; nothing in the app switches it off. */
    @JvmStatic
    fun isEnabled(): Boolean = true

    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val cm = AppContext.getAppContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /** The track SDK's log, one method a level. */
    class Logger {
        fun printVerbose(tag: String, format: String, throwable: Throwable?, args: Array<out Any?>) {
            Log.v(tag, fill(format, args), throwable)
        }

        fun printDebug(tag: String, format: String, throwable: Throwable?, args: Array<out Any?>) {
            Log.d(tag, fill(format, args), throwable)
        }

        fun printInfo(tag: String, format: String, throwable: Throwable?, args: Array<out Any?>) {
            Log.i(tag, fill(format, args), throwable)
        }

        fun printWarning(tag: String, format: String, throwable: Throwable?, args: Array<out Any?>) {
            Log.w(tag, fill(format, args), throwable)
        }

        fun printError(tag: String, format: String, throwable: Throwable?, args: Array<out Any?>) {
            Log.e(tag, fill(format, args), throwable)
        }

        fun printMessage(tag: String, msg: String) {
            Log.i(tag, msg)
        }

        private fun fill(format: String, args: Array<out Any?>): String =
            if (args.isEmpty()) format else String.format(format, *args)
    }
}
