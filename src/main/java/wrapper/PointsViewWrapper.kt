package wrapper

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.coui.appcompat.list.COUIListView
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.subscription.ui.pullfresh.BounceLayout
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView

/**
 * The points page's views (PointsActivity finds them, PointsObserver fills the header ones when it
 * inflates the list header).
 */
class PointsViewWrapper(
    val toolbar: COUIToolbar?,
    val abnormalHalfView: AbnormalView?,
    val contentLayout: View?,
    val bounceLayout: BounceLayout?,
    val listView: COUIListView?,
    val footerLayout: ViewGroup?,
    val loadingLayout: View?,
    val listRootLayout: View?
) {
    var allAmountView: TextView? = null
    var abnormalFullView: AbnormalView? = null
    var pointLayout: View? = null
    var headerLayout: View? = null
}
