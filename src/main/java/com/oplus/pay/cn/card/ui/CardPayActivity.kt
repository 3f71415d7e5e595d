/*
 * Takes the order from the intent and shows a grid of face values, three per row, from
 * card_pay_amounts. The pay button writes the card number, password and chosen value into the
 * order and pays it through TradeFacade. On success the payRequestId is sent by local broadcast
 * and the screen closes; on error a toast shows the message.
 */
package com.oplus.pay.cn.card.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.request.RechargeCard
import com.oplus.pay.order.model.response.OrderResponse
import com.oplus.pay.ui.BaseActivity
import pay.facade.TradeFacade

/**
 * The prepaid-card screen of CardChannelHandler.replenishAndPay (heepay, szfpay): the card's number,
 * password and face value go with the order; the pay request is answered on
 * "com.oplus.pay.card.<partnerCode>.<payType>" as the handler's PayResultReceiver reads it.
 */
class CardPayActivity : BaseActivity() {

    /**
     * Stays 0 until a cell is tapped, and each press of pay sends whatever value it holds at that
     * moment.
     */
    private var amount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_cn_card_activity_pay)
        // With no order, the screen closes right after its layout is set.
        val orderInfo = intent.getSerializableExtra("orderInfo") as? OrderInfo ?: return finish()
        val amounts = resources.getIntArray(R.array.card_pay_amounts).toList()
        findViewById<RecyclerView>(R.id.rv_card_amount).apply {
            layoutManager = GridLayoutManager(this@CardPayActivity, 3)
            // pos indexes the same list that was given to the adapter, so amounts[pos] is the
            // tapped face value.
            adapter = CardAmountAdapter(amounts).also { it.setListener { pos -> amount = amounts[pos] } }
        }
        // Each press reads the fields again and observes a new payOrder LiveData; observers from
        // earlier presses stay attached to this activity.
        findViewById<android.view.View>(R.id.btn_card_pay).setOnClickListener {
            orderInfo.rechargeCard = RechargeCard(findViewById<EditText>(R.id.et_card_no).text.toString(),
                findViewById<EditText>(R.id.et_card_pwd).text.toString(), amount.toString())
            orderInfo.usingRechargeCard = true
            TradeFacade.payOrder(this, orderInfo).observe(this) {
                when (it?.status) {
                    Status.SUCCESS -> {
                        // A null or unparsable body gives an empty payReqId, and the broadcast
                        // still goes out.
                        val payReqId = it.data?.let { json -> OrderResponse.fromJson(json)?.payRequestId }.orEmpty()
                        // For example, partnerCode "p1" and payType "heepay" give the action
                        // com.oplus.pay.card.p1.heepay.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(
                            Intent("com.oplus.pay.card." + orderInfo.bizExt.partnerCode + "." + orderInfo.payType)
                                .putExtra("openChannelResult", OpenChannelResult(orderInfo.payType, payReqId)))
                        finish()
                    }
                    // Loading and any other status change nothing on screen.
                    Status.ERROR -> ToastUtil.show(it.message)
                    else -> {}
                }
            }
        }
    }

    companion object {
        fun launch(activity: Activity, args: Bundle) {
            activity.startActivity(Intent(activity, CardPayActivity::class.java).putExtras(args))
        }
    }
}
