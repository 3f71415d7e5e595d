package pay.ui.subscription

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.coui.appcompat.grid.COUIPercentWidthFrameLayout
import com.coui.appcompat.list.COUIListView
import com.coui.appcompat.toolbar.COUIToolbar
import com.coui.appcompat.viewpager.COUIViewPager2
import com.oplus.pay.subscription.ui.pullfresh.BounceLayout
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView

/**
 * 订阅页面使用的View
 */
class SubscriptionViews(
    val toolbar: COUIToolbar?,

    val abnormalView: AbnormalView?,

    val contentFrame: FrameLayout?,

    val bounceLayout: BounceLayout?,

    val listView: COUIListView?,

    val loadingFrame: FrameLayout?,

    val headerLayout: RelativeLayout?,

    val percentFrame: COUIPercentWidthFrameLayout?,

    val viewPager: COUIViewPager2?,

    val footerLayout: LinearLayout?,

    val titleText: TextView?
)
