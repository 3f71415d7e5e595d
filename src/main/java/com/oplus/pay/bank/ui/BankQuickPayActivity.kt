/*
 * Hosts bank card one-tap payment, leaving the screen's work to a lifecycle observer and a shared
 * view model. onCreate copies the intent's order info and its process token into the view model
 * before the base onCreate runs. It then marks loading when the activity is being recreated and
 * registers the observer with a soft reference to this activity.
 */
package com.oplus.pay.bank.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.aab.api.ui.AabSupportActivity
import com.oplus.pay.bank.observer.BankQuickPayObserver
import com.oplus.pay.bank.viewmodel.BankQuickPayViewModel
import com.oplus.pay.order.model.request.OrderInfo
import java.lang.ref.SoftReference

/**
 * 显示银行卡一键支付Activity
 */
class BankQuickPayActivity : AabSupportActivity() {

  companion object {
    fun start(context: Context, bundle: Bundle) {
      val intent = Intent(context, BankQuickPayActivity::class.java)
      intent.putExtras(bundle)
      // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
      if (context !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }
      context.startActivity(intent)
    }
  }

  private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
    ViewModelProvider(this)[BankQuickPayViewModel::class.java]
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    this.readOrderInfo()
    super.onCreate(savedInstanceState)
    // True only when restoring from saved state, such as after a rotation, which
    // canChangeOrientation allows.
    viewModel.loading.value = savedInstanceState != null
    lifecycle.addObserver(BankQuickPayObserver(SoftReference(this), viewModel))
  }

  override fun canChangeOrientation(): Boolean {
    return true
  }

  private fun readOrderInfo() {
    // A missing or non-OrderInfo extra yields null, which also leaves statusMessage null.
    val orderInfo = intent.getSerializableExtra("orderInfo").takeIf { it is OrderInfo }
      ?.let { it as OrderInfo }
    viewModel.orderInfo.value = orderInfo
    viewModel.statusMessage.value = orderInfo?.bizExt?.processToken
  }
}
