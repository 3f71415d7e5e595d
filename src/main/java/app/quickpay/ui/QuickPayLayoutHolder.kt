/*
 * Holds the views of a quick pay screen, such as the toolbar, abnormal-state view, scroll view,
 * containers and several lists, so screen code can reach them through one object.
 */
package app.quickpay.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView

/**
 * Every property is nullable, so users must null-check each view. The view parameter has no val,
 * so it is accepted but not kept as a property.
 */
class QuickPayLayoutHolder(
    val toolbar: COUIToolbar?,
    val abnormalView: AbnormalView?,
    val scrollView: NestedScrollView?,
    val channelList: RecyclerView?,
    val signList: RecyclerView?,
    val orderList: RecyclerView?,
    val historyList: RecyclerView?,
    val productList: RecyclerView?,
    view: View?,
    val containerLayout: LinearLayout?,
    val relativeContainer: RelativeLayout?
)
