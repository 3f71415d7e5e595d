/*
 * Runs the Alipay quick-payment flow. The order from the launch intent is loaded into
 * AlipayQuickPayViewModel before super.onCreate. A cancelled flag is set in the view model, and
 * observers are then chosen based on the order's freePwdInfoSigned field. When that field equals
 * BizResultType.NO.value, a single open-and-pay observer is attached. Otherwise a quick-pay
 * observer and a result observer are attached, and both share the same view model.
 */
package com.oplus.pay.channel.cn.ali.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.aab.api.ui.AabSupportActivity
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.channel.cn.ali.observer.AliOpenQuickAndPayObserver
import com.oplus.pay.channel.cn.ali.observer.AliQuickPayObserver
import com.oplus.pay.channel.cn.ali.observer.AliQuickResultObserver
import com.oplus.pay.channel.cn.viewmodel.AlipayQuickPayViewModel
import com.oplus.pay.order.model.request.OrderInfo
import java.lang.ref.SoftReference

class QuickPayActivity : AabSupportActivity() {

    private val viewModel: AlipayQuickPayViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(AlipayQuickPayViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 1.解析订单
        loadOrderInfo()
        super.onCreate(savedInstanceState)
        // 取消的标志位
        viewModel.cancelled.value = savedInstanceState != null

        // A null order makes the left side null, which goes to the else branch unless
        // BizResultType.NO.value is also null.
        if (viewModel.orderInfo.value?.freePwdInfoSigned == BizResultType.NO.value) {
            // 开通并支付
            lifecycle.addObserver(AliOpenQuickAndPayObserver(SoftReference(this), viewModel))
        } else {
            // 3.尝试快捷支付
            lifecycle.addObserver(AliQuickPayObserver(SoftReference(this), viewModel))

           // This observer is registered after the quick-pay observer and works from the same view
           // model.
           lifecycle.addObserver(AliQuickResultObserver(SoftReference(this), viewModel))
        }
    }

    /**
     * 解析订单，并创建渠道支付过程所需的状态
     */
    private fun loadOrderInfo() {
        // A missing extra, or one of the wrong type, leaves both orderInfo and partnerOrder null.
        val orderInfo: OrderInfo? = intent.getSerializableExtra("orderInfo") as? OrderInfo
        viewModel.orderInfo.value = orderInfo
        viewModel.partnerOrder.value = orderInfo?.bizExt?.processToken
    }

    companion object {
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, QuickPayActivity::class.java)
            intent.putExtras(bundle)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Returns true, unlike AliQRPayReplenishActivity, which locks orientation and returns false.
     */
    override fun canChangeOrientation(): Boolean {
        return true
    }
}
