/*
 * Groups the views of a refund process screen into one object so they can be passed around
 * together. Every reference is nullable. The var fields default to null and can be assigned after
 * construction.
 */
package com.oplus.pay.subscription.ui.recharge

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.grid.COUIPercentWidthFrameLayout
import com.coui.appcompat.list.COUIListView
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.subscription.ui.pullfresh.BounceLayout
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView

/**
 * toolbar is a plain constructor parameter, not a property, so the object does not keep it.
 */
class RefundProcessViews(
    val listView: COUIListView?, val bounceLayout: BounceLayout?, val container: ViewGroup?,
    toolbar: COUIToolbar?, val contentView: View?, val abnormalView: AbnormalView?,
    var titleView: TextView? = null,
    var emptyView: View? = null,
    var actionButton: COUIButton? = null,
    var alternateAbnormalView: AbnormalView? = null,
    val rootLayout: RelativeLayout?,
    val frameLayout: COUIPercentWidthFrameLayout?,
    var footerButton: COUIButton? = null,
)
