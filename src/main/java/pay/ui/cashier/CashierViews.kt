package pay.ui.cashier

import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.checkbox.COUICheckBox
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.ui.keyboard.NumberKeyboard
import com.oplus.pay.ui.view.AbnormalView

/**
 * 支付页使用的View
 */
internal class CashierViews(
    val toolbar: COUIToolbar,

    val recyclerView: RecyclerView,

    val amountText: TextView,

    val nameText: TextView,

    val hintText: TextView,

    val submitButton: COUIButton,

    val agreementCheckBox: COUICheckBox,

    val abnormalView: AbnormalView,

    val scrollView: NestedScrollView,

    val footerLayout: LinearLayout,

    val keyboard: NumberKeyboard
)
