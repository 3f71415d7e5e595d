/*
 * Supplies the plain row for the subscription list and reports one height from both c() and g():
 * 32 dp, converted to pixels when the holder is built. a() always answers false, and d() and e()
 * pass the holder to i_2. The private constructor leaves the companion factory as the only way to
 * create it.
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
 * rv item
 */
class RvItemViewHolder private constructor(itemView: View, index: Int) :
    RecyclerView.ViewHolder(itemView),
    COUIRecyclerView.c_2 {
    private val itemHeight: Int

    companion object RvItemViewHolderFactory {
        fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.opay_ft_pay_subscription_opay_paysub_sub_rv_item, parent, false)
            return RvItemViewHolder(view, viewType)
        }
    }


    override fun c(): Int {
        return itemHeight
    }

    override fun g(): Int {
        return itemHeight
    }

    override fun a(): Boolean {
        return false
    }

    override fun d(): View? {
        return  i_2.b(this)
    }

    override fun e(): View? {
        return  i_2.d(this)
    }

    init {
        // Converted once per holder with the application context; at density 2.0 this is about 64
        // px.
        itemHeight = DisplayUtil.dpToPx(AppContext.requiredContext, 32.0f)
    }
}
