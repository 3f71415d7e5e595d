/*
 * Shows a voucher explanation screen whose only setup is the toolbar: a title, a debounced back
 * arrow that finishes the activity, and a top margin equal to the status bar height.
 */
package com.oplus.pay.subscription.ui.voulist

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.ui.BaseActivity
import app.widget.DebouncedClickListener

class VoucherExplainActivity : BaseActivity() {

  private lateinit var toolbar: COUIToolbar

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_layout_vouexplain_activity)
    initToolBar()
  }

  private fun getStatusBarHeight(context: Context): Int {
    var result = 0
    // The platform dimen is looked up by name, and getIdentifier returns 0 when it is absent, so
    // the height falls back to 0.
    val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
      result = context.resources.getDimensionPixelSize(resourceId)
    }
    return result
  }

  private fun initToolBar() {
    toolbar = findViewById(R.id.toolbar)
    toolbar.title = getString(R.string.cocoin_vouchers_specification)
    // The toolbar must become the support action bar before supportActionBar can enable the up
    // arrow.
    setSupportActionBar(toolbar)
    this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    toolbar.setNavigationOnClickListener(DebouncedClickListener(500L) { finish() })
    // push the toolbar below the status bar
    val params = toolbar.layoutParams as LinearLayout.LayoutParams
    // The cast requires the toolbar's parent to be a LinearLayout.
    params.topMargin = getStatusBarHeight(this)
    toolbar.layoutParams = params
  }

  companion object
}
