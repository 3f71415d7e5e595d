/*
 * Seeds a fresh account with two cards, opens ManagerActivity for the bank bind type and CN, and
 * waits with the until helper for both rows. Clicking a row starts PayTypeDetailActivity for a
 * result. Unbinding there removes B1 on the server and returns its id, and handing that result
 * back leaves one row. A second pass clears the server's cards so the unbind is refused, and a
 * separate test removes the network to see the error view.
 */
package com.oplus.pay.settings.ui.manager

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.settings.api.model.SettingsExtra
import com.oplus.pay.settings.data.BindInfoType
import com.oplus.pay.test.PayTestRunner
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payserver.Account
import payserver.PayServer

/** The bound bank cards are listed; one opens its detail (with its bind time), is unbound there and leaves the list; a refused unbind shows the fail dialog. */
@RunWith(PayTestRunner::class)
class ManagerActivityTest {

    /**
     * until polls the condition every 10 ms with the main looper idled, for up to 10 seconds of
     * wall time. In every case it then advances the looper clock one second. It never fails on its
     * own, so a timeout shows up as the next assertion failing.
     */
    private fun until(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun listsBoundCardsAndUnbindsOne() {
        val server = PayServer.shared()
        // The nanoTime suffix keeps each run's account separate on the shared server.
        val user = "mgr-" + System.nanoTime()
        // cards is the server's own list, so reading it later shows the server's state after an
        // unbind, and clear() below changes that state directly.
        val cards = server.state().account(user).cards
        cards.add(Account.Card("B1", "6222020000001234", "ICBC", "DC"))
        cards.add(Account.Card("B2", "6217000000005678", "CCB", "DC"))
        val extra = SettingsExtra("app1", "com.example.caller", "ATLAS", BizExt("CN", "partner1", "order1", "FULL"), user)
        val intent = Intent(RuntimeEnvironment.getApplication(), ManagerActivity::class.java)
            .putExtra("extra_bind_type", BindInfoType.BANK.value).putExtra("extra_country_code", "CN")
            .putExtra("settings_extra", extra)
        val manager = Robolectric.buildActivity(ManagerActivity::class.java, intent).setup().get()
        val list = manager.findViewById<RecyclerView>(R.id.bind_list)
        // Layout waits until the adapter holds both cards, because rows can only bind after the
        // data has arrived.
        until { (list.adapter?.itemCount ?: 0) == 2 }
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("ICBC", row.findViewById<TextView>(R.id.tv_name).text)
        // tv_detail shows the last four digits of 6222020000001234.
        assertEquals("1234", row.findViewById<TextView>(R.id.tv_detail).text)
        row.performClick()

        val started = shadowOf(manager).nextStartedActivityForResult
        // The manager must start the detail for a result with request code 256; the same started
        // intent is handed back to it with receiveResult below.
        assertEquals(256, started.requestCode)
        val detail = Robolectric.buildActivity(PayTypeDetailActivity::class.java, started.intent).setup().get()
        // The expected text formats the card's bindTime to the minute in the JVM's default time
        // zone, so the test holds in any zone the screen and test share.
        val bound = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(cards[0].bindTime))
        assertEquals("Bound on $bound", detail.findViewById<TextView>(R.id.channel_time).text.toString())
        detail.findViewById<TextView>(R.id.btn_unbind).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { detail.isFinishing }
        // B1 missing from the server's list shows the request reached the server, not just the
        // screen.
        assertEquals(listOf("B2"), cards.map { it.bindId })
        val result = shadowOf(detail)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("B1", result.resultIntent.getStringExtra("extra_remove_bind_id"))

        // The detail's result, carrying the removed bind id, is delivered back to the manager;
        // afterwards its adapter must hold one row.
        shadowOf(manager).receiveResult(started.intent, result.resultCode, result.resultIntent)
        assertEquals(1, list.adapter!!.itemCount)

        // A card the server no longer holds is refused: the fail dialog's one button (OK) closes the detail, removing nothing.
        cards.clear()
        // unbinds counts how often the server has seen the unbind path, so the wait below can tell
        // that a new request arrived.
        val unbinds = { server.calls().count { it == "/api/pay-info/v1/unbind-user-pay-info" } }
        val before = unbinds()
        // The list is laid out again so row 0, now B2, has a view holder to click.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val other = Robolectric.buildActivity(PayTypeDetailActivity::class.java, shadowOf(manager).nextStartedActivityForResult.intent).setup().get()
        other.findViewById<TextView>(R.id.btn_unbind).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Requiring the call count to rise as well keeps a dialog from before the request from
        // matching.
        until { unbinds() > before && ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_tel) != null } // the fail dialog, after the loading one
        val fail = ShadowDialog.getLatestDialog() as AlertDialog
        // The refusal dialog's only action is its negative button, labelled OK.
        assertEquals("OK", fail.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        fail.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        until { other.isFinishing }
        // After a refused unbind the detail closes without extra_remove_bind_id, so the manager
        // has nothing to remove.
        assertNull(shadowOf(other).resultIntent.getStringExtra("extra_remove_bind_id"))
    }

    @Test
    fun offlineShowsTheNetworkError() {
        val app = RuntimeEnvironment.getApplication()
        PayServer.shared()
        // A null active network makes the device appear offline to code that reads
        // ConnectivityManager.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // The user mgr-off has no seeded cards. The test only waits for the no-data layout to
        // become visible and then checks its text is net_error.
        val extra = SettingsExtra("app1", "com.example.caller", "ATLAS", BizExt("CN", "partner1", "order1", "FULL"), "mgr-off")
        val intent = Intent(app, ManagerActivity::class.java)
            .putExtra("extra_bind_type", BindInfoType.BANK.value).putExtra("extra_country_code", "CN")
            .putExtra("settings_extra", extra)
        val manager = Robolectric.buildActivity(ManagerActivity::class.java, intent).setup().get()
        until { manager.findViewById<View>(R.id.layout_no_data).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.net_error), manager.findViewById<TextView>(R.id.tv_content).text.toString())
    }
}
