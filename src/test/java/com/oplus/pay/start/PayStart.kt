/*
 * Works as a launcher built on a Robolectric test. It builds the first intent from system
 * properties, resolves it against the manifest and builds that activity. It then lets posted work
 * and server answers settle and prints the visible texts of the screen, of its showing dialogs and
 * of the latest toast. After that it follows the next activity the application started. The loop
 * ends when nothing more is started, when an intent resolves to no activity, or after MAX_SCREENS
 * screens.
 */
package com.oplus.pay.start

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.oplus.pay.test.PayTestRunner
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import payserver.PayServer

/**
 * The start command (README), not a test of the normal run: starts the server stand-in, boots the
 * app from its manifest, sends the intent given by system properties, starts each activity that the
 * app then starts, as Android would, and prints what each screen shows.
 *
 *   -Dpay.component=com.oplus.pay/.SomeActivity   or  -Dpay.action=...  [-Dpay.data=uri]
 *   -Dpay.extras='{"key":"value","n":1,"flag":true}'  (objects and arrays are passed as JSON text)
 *   -Dpay.accept=true  presses each dialog's positive button (a user who agrees) and goes on
 */
@RunWith(PayTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PayStart {

    @Test
    fun start() {
        val server = PayServer.shared()
        println("server stand-in: ${server.baseUrl()}")
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")

        // firstIntent returns null when neither pay.component nor pay.action is set, and then the
        // loop never runs.
        var intent: Intent? = firstIntent(app.packageName)
        var screens = 0
        // With MAX_SCREENS at 20, two screens that keep starting each other stop after 20 rounds
        // instead of looping forever.
        while (intent != null && screens < MAX_SCREENS) {
            val component = resolve(intent)
            if (component == null) {
                println("no activity of the manifest takes $intent")
                break
            }
            println("== ${component.className}  ($intent)")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(component.className) as Class<out Activity>
            // A copy of the intent gets the resolved component, so the intent printed above stays
            // as it was started.
            val activity = Robolectric.buildActivity(type, Intent(intent).setComponent(component)).setup().get()
            settle()
            printTexts(activity.window.decorView)
            // getShownDialogs also holds dialogs from earlier screens; filtering on isShowing
            // keeps only those still open, so a dialog left open earlier is printed again here.
            ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog: Dialog ->
                println("  [dialog]")
                dialog.window?.decorView?.let { printTexts(it) }
                if (ACCEPT && dialog is AlertDialog) {
                    println("  [accept] ${dialog.getButton(DialogInterface.BUTTON_POSITIVE).text}")
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                    // After accepting, up to ten settle rounds run, and each round is skipped once
                    // an activity has been started; peek does not consume it. Each settle takes
                    // about two seconds of wall time.
                    repeat(ACCEPT_WAIT_ROUNDS) { if (shadowOf(app).peekNextStartedActivity() == null) settle() }
                }
            }
            if (ShadowToast.shownToastCount() > 0) println("  [toast] ${ShadowToast.getTextOfLatestToast()}")
            // Resetting toasts per screen means each toast is reported once, on the screen where
            // it appeared.
            ShadowToast.reset()
            if (activity.isFinishing) println("  (finished)")
            screens++
            intent = shadowOf(app).nextStartedActivity
        }
    }

    /**
     * The component accepts the flattened "pkg/.Class" or "pkg/Class" form. When
     * unflattenFromString cannot parse it, for example when it has no slash, the whole value is
     * taken as a class in the app's package. pay.extras must be a JSON object; asJsonObject throws
     * on anything else.
     */
    private fun firstIntent(packageName: String): Intent? {
        val component = System.getProperty("pay.component")
        val action = System.getProperty("pay.action")
        if (component.isNullOrEmpty() && action.isNullOrEmpty()) {
            println("give -Dpay.component=PACKAGE/CLASS or -Dpay.action=ACTION")
            return null
        }
        // With only a component given, action is null and the intent has no action.
        val intent = Intent(action)
        if (!component.isNullOrEmpty()) {
            intent.component = ComponentName.unflattenFromString(component)
                ?: ComponentName(packageName, component)
        }
        System.getProperty("pay.data")?.let { intent.data = Uri.parse(it) }
        System.getProperty("pay.extras")?.takeIf { it.isNotBlank() }?.let { json ->
            JsonParser.parseString(json).asJsonObject.entrySet().forEach { (key, value) -> putExtra(intent, key, value) }
        }
        return intent
    }

    /**
     * Objects, arrays and JSON null are put as their JSON text. A number whose BigDecimal scale is
     * above zero becomes a Double, so 1.5 and 1.0 both do. A whole number within Int range becomes
     * an Int, for example 1, and a larger one becomes a Long, for example 3000000000. Booleans
     * stay booleans and strings stay strings.
     */
    private fun putExtra(intent: Intent, key: String, value: JsonElement) {
        if (!value.isJsonPrimitive) {
            intent.putExtra(key, value.toString())
            return
        }
        val primitive = value.asJsonPrimitive
        when {
            primitive.isBoolean -> intent.putExtra(key, primitive.asBoolean)
            primitive.isNumber -> {
                val number = primitive.asBigDecimal
                when {
                    number.scale() > 0 -> intent.putExtra(key, number.toDouble())
                    number.toLong() in Int.MIN_VALUE..Int.MAX_VALUE -> intent.putExtra(key, number.toInt())
                    else -> intent.putExtra(key, number.toLong())
                }
            }
            else -> intent.putExtra(key, primitive.asString)
        }
    }

    /**
     * An explicit component is returned as it is, without checking the manifest. Otherwise
     * PackageManager picks the matching activity, and the result is null when none matches.
     */
    private fun resolve(intent: Intent): ComponentName? {
        intent.component?.let { return it }
        val info = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0) ?: return null
        return ComponentName(info.activityInfo.packageName, info.activityInfo.name)
    }

    /** Lets posted work (the clock going on as the pauses pass) and answers from the server stand-in arrive. */
    private fun settle() {
        // Each of the 10 rounds advances the looper clock 200 ms and sleeps 200 ms of wall time so
        // other threads can deliver. That is 2 seconds on each clock, after which a final idle
        // runs whatever is already due.
        repeat(SETTLE_ROUNDS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SETTLE_PAUSE_MS))
            Thread.sleep(SETTLE_PAUSE_MS)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * printTexts walks the views depth first, and a view that is not VISIBLE hides its whole
     * subtree. An empty text falls back to the hint, and blank results are not printed.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            val text = view.text?.toString().orEmpty().ifEmpty { view.hint?.toString().orEmpty() }
            if (text.isNotBlank()) println("  [${view.javaClass.simpleName}] $text")
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
        }
    }

    private companion object {
        const val MAX_SCREENS = 20
        /**
         * toBoolean on a missing property gives false, so dialogs are only accepted when
         * pay.accept=true is given.
         */
        val ACCEPT = System.getProperty("pay.accept").toBoolean()
        const val ACCEPT_WAIT_ROUNDS = 10
        const val SETTLE_ROUNDS = 10
        const val SETTLE_PAUSE_MS = 200L
    }
}
