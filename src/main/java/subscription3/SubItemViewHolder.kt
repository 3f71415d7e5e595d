/*
 * Supplies the subscription item row. Like the icon row, it holds no state: each interface method
 * gives the holder to i_2 and returns the result as is. The companion factory is the only caller
 * of the private constructor and inflates the row's layout.
 */
package subscription3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.i_2
import com.oplus.pay.R

/**
 * sub item
 */
class SubItemViewHolder private constructor(itemView: View, index: Int) : RecyclerView.ViewHolder(itemView),
    COUIRecyclerView.c_2 {
    override fun a(): Boolean {
        return i_2.a(this)
    }

    override fun c(): Int {
        return i_2.c(this)
    }

    override fun d(): View? {
        return  i_2.b(this)
    }

    override fun e(): View? {
        return i_2.d(this)
    }

    override fun g(): Int {
        return i_2.e(this)
    }

    companion object SubItemViewHolderFactory {
        fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.opay_ft_pay_subscription_opay_paysub_sub_item, parent, false)
            return SubItemViewHolder(view, viewType)
        }
    }
}
