/*
 * Supplies the icon row for the subscription list. Unlike the description and plain rows, it keeps
 * no heights of its own: every interface method passes the holder to i_2 and returns that result
 * unchanged. The private constructor leaves the companion factory as the only way to create it.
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
 * icon item
 */
class IconItemViewHolder private constructor(itemView: View, index: Int) :
    RecyclerView.ViewHolder(itemView),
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
        return  i_2.d(this)
    }

    override fun g(): Int {
        return i_2.e(this)
    }


    companion object IconItemViewHolderFactory {
        fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.opay_ft_pay_subscription_opay_paysub_sub_rv_item_icon, parent, false)
            return IconItemViewHolder(view, viewType)
        }
    }
}
