package com.oplus.pay.trade.adapter

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.channel.model.response.PaymentAggregate
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J1 pay-type rule: the preferred enabled pay type is preselected, else the first aggregate's first enabled one; each selection is told once. */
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
        var preferred = wx.copy()
        val picked = mutableListOf<String>()
        val adapter = PaymentAggregateAdapter(selectionListener = object : PaymentAggregateAdapter.SelectionListener {
            override fun onPaymentSelected(aggregate: PaymentAggregate, channel: V2Channel?) {
                picked.add("${aggregate.aggregateCode}/${channel?.paymentType}")
            }
        }, channelProvider = { preferred })
        activity.setContentView(RecyclerView(activity).also { it.layoutManager = LinearLayoutManager(activity); it.adapter = adapter })

        adapter.submitList(list, false); shadowOf(Looper.getMainLooper()).idle()
        adapter.submitList(list, false); shadowOf(Looper.getMainLooper()).idle()
        preferred = wx.copy(disable = true)
        adapter.submitList(list, true); shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("AG2/NORMAL", "AG1/FREEPWD_PAY"), picked)
        assertEquals(3, adapter.itemCount)
    }
}
