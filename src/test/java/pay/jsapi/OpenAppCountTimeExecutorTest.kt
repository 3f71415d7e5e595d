/*
 * Installs a launchable app in the shadow package manager, opens a task page through
 * WebViewContainerHelper, and calls pay.openAppCountTime on the page's JS bridge. answer() reads
 * the reply to a callback id from the last evaluated script. A call that replies later therefore
 * gives null until the activity is paused and resumed, which plays the part of leaving for the
 * game and coming back.
 */
package pay.jsapi

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import androidx.fragment.app.FragmentActivity
import com.oplus.pay.test.PayTestRunner
import com.oplus.web.container.webview.core.WebContainerFragment
import js.JsBridgeWebView
import mq.WebViewContainerHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** A task page in the web container calls pay.openAppCountTime: the game opens, and on return the page gets the time spent. */
@RunWith(PayTestRunner::class)
class OpenAppCountTimeExecutorTest {

    @Test
    fun pageOpensAnAppAndGetsTheTimeWhenTheUserReturns() {
        val app = RuntimeEnvironment.getApplication()
        val game = ComponentName("com.example.game", "com.example.game.Main")
        // The game needs a package, an activity and a MAIN/LAUNCHER intent filter so that a launch
        // intent for com.example.game resolves.
        shadowOf(app.packageManager).apply {
            installPackage(PackageInfo().apply { packageName = game.packageName })
            addActivityIfNotPresent(game)
            addIntentFilterForActivity(game, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        WebViewContainerHelper.openWebContainer(app, "CN", "http://127.0.0.1:8080/task.html", null)
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val page = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent).setup()
        val webView = (page.get().supportFragmentManager.fragments.single() as WebContainerFragment).webView!!
        fun answer(id: String): JSONObject? {
            ShadowLooper.idleMainLooper()
            // Returns null unless the last script contains this id, which tells an unanswered call
            // apart from an answered one.
            val script = shadowOf(webView).lastEvaluatedJavascript?.takeIf { "\"$id\", " in it } ?: return null
            // The JSON starts id.length + 4 characters after the quoted id begins: two quotes, a
            // comma and a space. For c1 that is 6.
            return JSONObject(script.substring(script.indexOf("\"$id\", ") + id.length + 4, script.lastIndexOf(')')))
        }
        fun call(args: String, id: String): JSONObject? {
            (shadowOf(webView).getJavascriptInterface(JsBridgeWebView.BRIDGE) as JsBridgeWebView.Bridge).invoke("pay", "openAppCountTime", args, id)
            return answer(id)
        }
        // The first call gets no answer yet, but it starts the game's launcher activity.
        assertEquals(null, call("""{"packageName":"com.example.game","remainingTime":"60"}""", "c1"))
        assertEquals(game.packageName, shadowOf(app).nextStartedActivity.component!!.packageName)
        // Pausing and resuming the page is the return from the game, and only then is c1 answered.
        page.pause().resume()
        val back = answer("c1")!!.getJSONObject("data")
        assertEquals("com.example.game", back.getString("packageName"))
        // timeLeft is remainingTime 60 minus the measured duration, so a duration of 2 leaves 58.
        assertEquals(60 - back.getLong("duration"), back.getLong("timeLeft"))
        // no package name, or an app nothing installed opens
        assertEquals(-1, call("""{"remainingTime":"60"}""", "c2")!!.getInt("code"))
        assertEquals(-3, call("""{"packageName":"com.example.none"}""", "c3")!!.getInt("code"))
    }
}
