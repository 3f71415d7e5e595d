/*
 * Seeds a fresh account with two cards on PayServer's state and opens BankManagerActivity with the
 * intent ARouter builds for /Bank/main. It checks the first row's bank name and masked number.
 * Clicking that row opens BankDetailActivity, and deleting there and confirming the dialog unbinds
 * the card on the server. Pausing and resuming the manager then reloads its list with one card
 * left.
 */
package com.oplus.pay.bank.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.R
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.settings.api.model.SettingsExtra
import com.oplus.pay.test.PayTestRunner
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payserver.Account
import payserver.PayServer

/** /Bank/main lists the bound cards masked to their last four digits; a card's detail unbinds it. */
@RunWith(PayTestRunner::class)
class BankManagerActivityTest {

    /**
     * Each round runs only the tasks already due, without moving the clock. After the loop,
     * whether it timed out or not, one more second of idling lets delayed work such as a screen
     * closing run.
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
        val app = RuntimeEnvironment.getApplication()
        val state = PayServer.shared().state()
        // nanoTime makes the account new on each run, so only the two cards added here are listed.
        val account = state.account("bank-" + System.nanoTime())
        // A card's first field is its bindId, which the unbind check below reads. The list shows
        // the number masked to its last four digits, 1234.
        account.cards.add(Account.Card("B1", "6222020000001234", "ICBC", "DC"))
        account.cards.add(Account.Card("B2", "6217000000005678", "CCB", "DC"))
        val order = state.newOrder(account, "o1", "goods", "CN", "CNY", 100)
        val extra = SettingsExtra("app1", "com.example.caller", "ATLAS", BizExt("CN", "partner1", "o1", "FULL", order.processToken))
        // the route as ARouter resolves it (its activity start needs the support library's ActivityCompat)
        val route = ARouter.getInstance().build("/Bank/main").withSerializable("extra_params", extra)
        // completion fills the postcard's destination class and extras from ARouter's route table,
        // so the intent can be built here without navigating.
        LogisticsCenter.completion(route)
        val controller = Robolectric.buildActivity(BankManagerActivity::class.java, Intent(app, route.destination).putExtras(route.extras)).setup()
        val manager = controller.get()
        val list = manager.findViewById<RecyclerView>(R.id.bank_list)
        // The cards load asynchronously, so this waits for both rows before the list is laid out.
        until { (list.adapter?.itemCount ?: 0) == 2 }
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("ICBC", row.findViewById<TextView>(R.id.tv_bank_name).text)
        assertEquals(app.getString(R.string.dim_bank_num, "1234"), row.findViewById<TextView>(R.id.tv_bank_num).text)
        row.performClick()

        // The detail screen is built from the intent that the row click started.
        val detail = Robolectric.buildActivity(BankDetailActivity::class.java, shadowOf(manager).nextStartedActivity).setup().get()
        assertEquals(app.getString(R.string.dim_bank_num, "1234"), detail.findViewById<TextView>(R.id.tv_bank_num).text)
        detail.findViewById<View>(R.id.btn_del).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The detail screen finishes once the unbind is done, and the server then holds only B2.
        until { detail.isFinishing }
        assertEquals(listOf("B2"), account.cards.map { it.bindId })

        // Pausing and resuming the manager makes it load the cards again.
        controller.pause().resume()
        until { list.adapter!!.itemCount == 1 }
        assertEquals(1, list.adapter!!.itemCount)
    }
}
