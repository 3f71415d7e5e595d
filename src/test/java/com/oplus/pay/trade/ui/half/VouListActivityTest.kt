package com.oplus.pay.trade.ui.half

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.usecase.PayInfoUseCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J4: the cashier opens the voucher list; an unusable voucher can't be chosen, a usable one goes back to the cashier. */
@RunWith(PayTestRunner::class)
class VouListActivityTest {

    private fun voucher(id: String, usable: String) = Voucher(
        id = id, type = "1", minConsume = "0", maxConsume = "0", vouCount = "100", discount = "0",
        usableAmt = "0", usable = usable, usableTime = null, isOverStriking = "0", unusableDesc = "Not for this order"
    )

    @Test
    fun choosingAUsableVoucherReturnsItToTheCashier() {
        val cashier = Robolectric.buildActivity(Activity::class.java).setup().get()
        val request = PayRequest().apply {
            processToken = "pt-1"; mPartnerId = "2031"; mPartnerOrder = "J4-1"; mSource = "game"
            mAmount = 6.0f; mCountryCode = "CN"; mCurrencyCode = "CNY"
        }
        val assets = V2Assets(mutableListOf(voucher("v-ok", "1"), voucher("v-no", "0")), null, null)
        PayInfoUseCase().startVouListActivity(cashier, request, assets, null, false, null, null, false, null, "pay-1")
        val started = shadowOf(cashier).nextStartedActivityForResult
        assertEquals(1001, started.requestCode)

        val page = Robolectric.buildActivity(VouListActivity::class.java, started.intent).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.voucherList)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 2000)
        assertEquals(3, list.adapter!!.itemCount) // the tips row, then the two vouchers
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the items' click debounce
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertFalse(page.isFinishing)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(page.isFinishing)
        assertEquals("v-ok", (shadowOf(page).resultIntent.getSerializableExtra("vou_current") as Voucher).id)
    }
}
