/*
 * Robolectric tests run PaymentAggregateAdapter inside a real RecyclerView hosted by an
 * AppCompatActivity. Each test pushes lists through submitList and drains the main looper
 * afterwards, so binding and callbacks have run before the checks. The first test records each
 * SelectionListener call as aggregateCode/paymentType and changes what channelProvider returns
 * between submissions. The second test clicks pay-type buttons in a bound row and checks the
 * promotion line once the collapse time has passed.
 */
package com.oplus.pay.trade.adapter

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.channel.model.response.PaymentAggregate
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The cashier's pay-type rule: the preferred enabled pay type is preselected, else the first aggregate's first enabled one; each selection is told once. */
@RunWith(PayTestRunner::class)
class PaymentAggregateAdapterTest {

    @Test
    fun preselectsThePreferredEnabledPayTypeElseTheFirstEnabledOneAndTellsEachOnce() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val wx = V2Channel(paymentCode = "wxpay", paymentType = "NORMAL", imgPathDefault = "")
        val list = listOf(
            PaymentAggregate(null, "Alipay", "AG1", "", "", listOf(
                V2Channel(paymentCode = "alipay", paymentType = "NORMAL", disable = true, imgPathDefault = ""),
                V2Channel(paymentCode = "alipay", paymentType = "FREEPWD_PAY", imgPathDefault = ""))),
            PaymentAggregate(null, "WeChat", "AG2", "", "", listOf(wx)))
        // The channelProvider lambda reads the var preferred at each submit, so reassigning it
        // before the third submitList changes the preference without a new adapter. copy gives an
        // equal but separate V2Channel.
        var preferred = wx.copy()
        val picked = mutableListOf<String>()
        val adapter = PaymentAggregateAdapter(selectionListener = object : PaymentAggregateAdapter.SelectionListener {
            override fun onPaymentSelected(aggregate: PaymentAggregate, channel: V2Channel?) {
                picked.add("${aggregate.aggregateCode}/${channel?.paymentType}")
            }
        }, channelProvider = { preferred })
        activity.setContentView(RecyclerView(activity).also { it.layoutManager = LinearLayoutManager(activity); it.adapter = adapter })

        // The same list is submitted twice with false while preferred is unchanged. The expected
        // picks hold AG2/NORMAL only once, so the repeat must not report again.
        adapter.submitList(list, false); shadowOf(Looper.getMainLooper()).idle()
        adapter.submitList(list, false); shadowOf(Looper.getMainLooper()).idle()
        // With wx disabled the preference can't be used. The pick then falls back to AG1, skips
        // its disabled NORMAL entry and takes FREEPWD_PAY, the second expected entry.
        preferred = wx.copy(disable = true)
        adapter.submitList(list, true); shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("AG2/NORMAL", "AG1/FREEPWD_PAY"), picked)
        // Two aggregates give three items, so the adapter holds one item beyond the aggregates.
        assertEquals(3, adapter.itemCount)
    }

    @Test
    fun aPromotionPickedWhileTheLastOneCollapsesStaysShown() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val alipay = PaymentAggregate(null, "Alipay", "AG1", "", "", listOf(
            V2Channel(paymentCode = "alipay", paymentType = "NORMAL", paymentName = "Alipay", imgPathDefault = "", promotionPrompt = "Save 1.00"),
            V2Channel(paymentCode = "alipay", paymentType = "FREEPWD_PAY", paymentName = "Quick pay", imgPathDefault = ""),
            V2Channel(paymentCode = "alipay", paymentType = "SCAN", paymentName = "Scan", imgPathDefault = "", promotionPrompt = "Save 2.00")))
        val adapter = PaymentAggregateAdapter(selectionListener = object : PaymentAggregateAdapter.SelectionListener {
            override fun onPaymentSelected(aggregate: PaymentAggregate, channel: V2Channel?) {}
        }, channelProvider = { null })
        val list = RecyclerView(activity).also { it.layoutManager = LinearLayoutManager(activity); it.adapter = adapter }
        activity.setContentView(list)
        adapter.submitList(listOf(alipay), false); shadowOf(Looper.getMainLooper()).idle()
        val row = list.getChildAt(0)
        val promotion = row.findViewById<TextView>(R.id.tv_main_promotion)
        // channelProvider returns null, so the first enabled type, NORMAL, is preselected and its
        // promotionPrompt is shown.
        assertEquals("Save 1.00", promotion.text.toString())

        // The pay type without a promotion starts the line's collapse; the next one is picked before it ends.
        row.findViewById<View>(R.id.ll_quick_pay_btn).performClick()
        row.findViewById<View>(R.id.ll_scan_pay_btn).performClick()
        // One second of looper time lets the collapse started by the quick-pay click run out. The
        // asserts then require the scan promotion to be visible, not a hidden line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(View.VISIBLE, promotion.visibility)
        assertEquals("Save 2.00", promotion.text.toString())
    }
}
