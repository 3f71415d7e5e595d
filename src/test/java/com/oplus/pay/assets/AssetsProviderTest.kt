package com.oplus.pay.assets

import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.CheckBox
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import com.coui.appcompat.edittext.COUICardSingleInputView
import com.oplus.pay.R
import com.oplus.pay.assets.ui.PreBackRealNameActivity
import com.oplus.pay.assets.usecase.RealNameUseCase
import com.oplus.pay.basic.Resource
import com.oplus.pay.pp.sdk.ui.observer.TokenObserver
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.test.PayTestRunner
import com.platform.usercenter.trace.rumtime.AutoTrace
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import payserver.PayServer

/**
 * /Assets/provider: AssetsHelper's calls reach the account stand-in through AcAccountSdkManager (the
 * pay request's token, signed in and out), and the real name: the screen the secure-verify step opens
 * submits name and ID number to the server, which keeps a bad ID number out.
 */
@RunWith(PayTestRunner::class)
class AssetsProviderTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun <T> await(data: LiveData<T>, done: (T?) -> Boolean = { it != null }): T? {
        var last: T? = null
        data.observeForever { last = it }
        val end = System.currentTimeMillis() + 30_000
        while (!done(last) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10)
        }
        return last
    }

    @Test
    fun payRequestTokenSignedInAndOut() {
        PayServer.shared()
        val owner = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        assertEquals("TEST-TOKEN-1000000001", AssetsHelper.getAssetsValue(app))
        assertEquals("TEST-TOKEN-1000000001", await(TokenObserver(owner).getTokenAsync(owner, "game"))!!.data)
        val meta = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
        meta.putBoolean("stub.account.signedIn", false)
        try {
            assertEquals("", AssetsHelper.getAssetsValue(app))
            // no token: the login is started and the signed-out answer ends as a cancelled login
            assertEquals("302001001", await(TokenObserver(owner).getTokenAsync(owner, "game"))!!.code)
            assertEquals(false, await(AssetsHelper.isSubscribed()))
            // no token for the account info: the login is started and ends failed, which the caller hears
            assertEquals("Login failed: not signed in", await(AssetsHelper.queryAssetsOverview(app))?.message)
        } finally {
            meta.putBoolean("stub.account.signedIn", true)
        }
    }

    @Test
    fun realNameScreenSubmitsNameAndIdNumber() {
        val server = PayServer.shared()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "stub.account.app"; versionCode = 82400 })
        val caller = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        val token = "TEST-TOKEN-1000000001"
        AssetsHelper.startPayProcess(caller, "pt-rn-1", token, null, { _, _, _ -> }, "CN", true)
        var next = shadowOf(caller).nextStartedActivity
        val end = System.currentTimeMillis() + 30_000
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10)
            next = shadowOf(caller).nextStartedActivity
        }
        assertEquals(PreBackRealNameActivity::class.java.name, next!!.component!!.className)
        val screen = Robolectric.buildActivity(PreBackRealNameActivity::class.java, next).setup().get()
        val button = screen.findViewById<android.view.View>(R.id.verify_complete_btn)
        fun type(id: Int, text: String) = screen.findViewById<COUICardSingleInputView>(id).editText.setText(text)
        type(R.id.et_line_name, "Zhang San")
        type(R.id.et_line_id, "11010519491231002X".replaceRange(17, 18, "5"))
        assertFalse(button.isEnabled) // the consent box is not checked yet
        screen.findViewById<CheckBox>(R.id.cb_auth).isChecked = true
        assertTrue(button.isEnabled)
        fun submit(until: String): List<Map<String, String>> {
            val before = AutoTrace.get().events.size
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // the button ignores taps within 500 ms (of uptime)
            button.performClick()
            val stop = System.currentTimeMillis() + 60_000
            while (AutoTrace.get().events.drop(before).none { it["event_id"]!!.contains(until) } && System.currentTimeMillis() < stop) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); Thread.sleep(10)
            }
            shadowOf(Looper.getMainLooper()).idle()
            return AutoTrace.get().events.drop(before)
        }
        val result = "event_id_complete_real_name_result"
        // a wrong check character: refused, the error shown, the screen stays for another try
        assertEquals("ID number not valid", submit(result).first { it["event_id"] == result }["completeResult"])
        assertEquals("ID number not valid", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertNull(server.state().account(token).idNumber)
        type(R.id.et_line_id, "11010519491231002X")
        val events = submit("account_verify")
        assertEquals("success", events.first { it["event_id"] == result }["completeResult"])
        assertEquals("11010519491231002X", server.state().account(token).idNumber)
        // now real-named, the account verification follows
        assertTrue(events.any { it["event_id"]!!.contains("account_verify") })
    }

    @Test
    fun realNameRules() {
        PayServer.shared()
        // no account app new enough for face verification: the caller hears back at once, the update tip shows
        val caller = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        var answer: List<String?>? = null
        AssetsHelper.startPayProcess(caller, "pt-rn-2", "TEST-TOKEN-1000000001", null, { c, m, t -> answer = listOf(c, m, t) }, "CN", true)
        assertEquals(listOf("", "", ""), answer)
        assertEquals(app.getString(R.string.pay_asset_center_update_account_tip, ""), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(caller).nextStartedActivity)
        // server codes that keep the real-name screen open for another try; others close it
        assertTrue(RealNameUseCase.isRealNameErrorCode("2210201") && RealNameUseCase.isRealNameErrorCode("1012206"))
        assertFalse(RealNameUseCase.isRealNameErrorCode("30006") || RealNameUseCase.isRealNameErrorCode(" 2210201"))
        // verification results counted as failed
        assertTrue(AssetsHelper.checkAssetsAvailable("VERIFY_RESULT_CODE_FAILED") && AssetsHelper.checkAssetsAvailable("30018"))
        assertFalse(AssetsHelper.checkAssetsAvailable("-5002") || AssetsHelper.checkAssetsAvailable(null))
    }
}
