package com.oplus.pay.trade.ui.half

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.widget.LoadingDialogHelper
import com.oplus.anim.EffectiveAnimationView
import com.oplus.pay.R
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.subscription.model.response.VoucherTagInfo
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.ui.across.AcrossVouListActivity
import com.oplus.pay.trade.usecase.PayInfoUseCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.TimeZone

/** The cashier opens the voucher list; an unusable voucher can't be chosen, a usable one goes back to the cashier. */
@RunWith(PayTestRunner::class)
class VouListActivityTest {

    private fun voucher(id: String, usable: String) = Voucher(
        id = id, type = "1", minConsume = "0", maxConsume = "0", vouCount = "100", discount = "0",
        usableAmt = "0", usable = usable, usableTime = null, isOverStriking = "0", unusableDesc = "Not for this order"
    )

    private val request = PayRequest().apply {
        processToken = "pt-1"; mPartnerId = "2031"; mPartnerOrder = "VOU-1"; mSource = "game"
        mAmount = 6.0f; mCountryCode = "CN"; mCurrencyCode = "CNY"
    }

    @Test
    fun choosingAUsableVoucherReturnsItToTheCashier() {
        val cashier = Robolectric.buildActivity(Activity::class.java).setup().get()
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

    /** A voucher's tag shows when the cashier passes no tag length (the bundle leaves the key out). */
    @Test
    fun aTaggedVoucherShowsItsTagWhenNoTagLengthIsGiven() {
        val tagged = voucher("v-tag", "1").copy(tagInfo = VoucherTagInfo(subject = "VIP"))
        val bundle = PayInfoUseCase().buildVouBundle(request, V2Assets(mutableListOf(tagged), null, null), null, false, null, null, false, null)
        val page = Robolectric.buildActivity(VouListActivity::class.java, Intent().putExtras(bundle)).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.voucherList)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 2000)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView // after the tips row
        assertEquals("VIP", row.findViewById<TextView>(R.id.tvVipTab).text.toString())
        Robolectric.buildActivity(AcrossVouListActivity::class.java, Intent().putExtras(bundle)).setup() // the large-screen list opens too
    }

    /** A row that showed a short tag and is reused for a voucher whose tag is too long shows no tag. */
    @Test
    fun aReusedRowHidesTheTagOfAVoucherWhoseTagIsTooLong() {
        val vouchers = (1..12).map { voucher("v-$it", "1").copy(tagInfo = VoucherTagInfo(subject = if (it < 12) "VIP" else "VIP-ONLY")) }
        val bundle = PayInfoUseCase().buildVouBundle(request, V2Assets(vouchers.toMutableList(), null, null), null, false, null, null, false, "3")
        val list = Robolectric.buildActivity(VouListActivity::class.java, Intent().putExtras(bundle)).setup().get().findViewById<RecyclerView>(R.id.voucherList)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 400)
        repeat(20) { list.scrollBy(0, 100) } // the user scrolls down: rows gone off the top are reused below
        val tag = list.findViewHolderForAdapterPosition(12)!!.itemView.findViewById<TextView>(R.id.tvVipTab)
        assertEquals(View.GONE, tag.visibility) // not the "VIP" of the row it was
    }

    /** A voucher counting down under a day shows the time left, whatever the device's zone. */
    @Test
    fun aCountdownUnderADayShowsTheTimeLeft() {
        val counting = voucher("v-cd", "1").copy(isOverStriking = "4", usableTime = "3600000")
        val bundle = PayInfoUseCase().buildVouBundle(request, V2Assets(mutableListOf(counting), null, null), null, false, null, null, false, null)
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        val list = Robolectric.buildActivity(VouListActivity::class.java, Intent().putExtras(bundle)).setup().get()
            .findViewById<RecyclerView>(R.id.voucherList).apply { measure(0, 0); layout(0, 0, 1080, 2000) }
        val left = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_use_time).text.toString()
        TimeZone.setDefault(zone)
        assertEquals("Valid for 01:00:00 after receiving", left)
    }

    /** The loading dialog a receive tap shows plays its animation once its window is attached. */
    @Test
    fun receivingShowsAPlayingLoadingAnimation() {
        val bundle = PayInfoUseCase().buildVouBundle(request, null, null, false, null, null, false, null)
        val page = Robolectric.buildActivity(VouListActivity::class.java, Intent().putExtras(bundle)).setup().get()
        // Robolectric adds windows hidden unless asked to mark them visible, as a device's window manager does
        System.setProperty("robolectric.areWindowsMarkedVisible", "true")
        try {
            LoadingDialogHelper.showLoading(page, false, R.string.trade_center_vou_receiving) // as onReceive calls it
        } finally {
            System.clearProperty("robolectric.areWindowsMarkedVisible")
        }
        val dialog = ShadowDialog.getLatestDialog()
        val progress = dialog.findViewById<EffectiveAnimationView>(R.id.progress)
        val frames = mutableSetOf<Int>() // Robolectric runs a whole (looping) play within one idle step
        progress.addAnimatorUpdateListener { frames += progress.frame }
        val until = System.currentTimeMillis() + 10_000 // the animation file loads off the main thread
        while (frames.size < 2 && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        val tip = dialog.findViewById<TextView>(R.id.progress_tips).text.toString()
        LoadingDialogHelper.dismissLoading()
        assertTrue("frames shown: $frames", frames.size > 1)
        assertEquals(page.getString(R.string.trade_center_vou_receiving), tip)
    }

    /** A loading the user cancelled on a page that then closed does not stand in for a later page's loading. */
    @Test
    fun receivingAfterACancelledLoadingOnAClosedPageShowsTheLoadingOnTheNewPage() {
        val bundle = PayInfoUseCase().buildVouBundle(request, null, null, false, null, null, false, null)
        val first = Robolectric.buildActivity(VouListActivity::class.java, Intent().putExtras(bundle)).setup()
        LoadingDialogHelper.showLoading(first.get(), true, R.string.trade_center_vou_receiving) // a cancelable loading, as the quit dialog's receive shows it
        ShadowDialog.getLatestDialog().onBackPressed() // the user backs out of it
        first.pause().stop().destroy()

        val page = Robolectric.buildActivity(VouListActivity::class.java, Intent().putExtras(bundle)).setup().get()
        LoadingDialogHelper.showLoading(page, false, R.string.trade_center_vou_receiving) // as onReceive calls it
        val dialog = ShadowDialog.getLatestDialog()
        var owner = dialog.context
        while (owner !is Activity && owner is ContextWrapper) owner = owner.baseContext
        val showing = dialog.isShowing
        LoadingDialogHelper.dismissLoading()
        assertSame(page, owner)
        assertTrue(showing)
    }
}
