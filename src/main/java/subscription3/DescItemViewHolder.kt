/*
 * Supplies the description row for the subscription list, with two fixed pixel heights converted
 * from 84 dp and 32 dp once, when the holder is built. The private constructor leaves the
 * companion factory as the only way to create it. a() always answers false, and d() and e() hand
 * the holder itself to i_2.
 */
package subscription3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.i_2
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.ui.DisplayUtil

/**
 * desc item
 */
class DescItemViewHolder private constructor(itemView: View, index: Int) :
    RecyclerView.ViewHolder(itemView),
    COUIRecyclerView.c_2 {
    private val primaryHeight: Int
    private val secondaryHeight: Int

    companion object DescItemViewHolderFactory {
        fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.opay_ft_pay_subscription_opay_paysub_sub_rv_item_desc, parent, false)
            return DescItemViewHolder(view, viewType)
        }
    }

    // secondary height in px
    override fun c(): Int {
        return secondaryHeight
    }

    // primary height in px
    override fun g(): Int {
        return primaryHeight
    }

    override fun a(): Boolean {
        return false
    }

    override fun d(): View? {
        return i_2.b(this)
    }

    override fun e(): View? {
        return i_2.d(this)
    }

    init {
        // Converts with the application context, not the parent's; at density 3.0, 84 dp comes to
        // about 252 px and 32 dp to about 96 px.
        primaryHeight = DisplayUtil.dpToPx(AppContext.requiredContext, 84.0f)
        secondaryHeight = DisplayUtil.dpToPx(AppContext.requiredContext, 32.0f)
    }
}
