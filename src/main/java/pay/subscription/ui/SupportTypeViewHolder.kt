/*
 * Holds a supported pay type row in a RecyclerView. The factory inflates one fixed layout and
 * builds the holder, whose private constructor makes createViewHolder the only way to get one.
 */
package pay.subscription.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R

class SupportTypeViewHolder private constructor(itemView: View,index:Int) : RecyclerView.ViewHolder(itemView), COUIRecyclerView.c_2 {

    override fun a(): Boolean {
        return false
    }

    companion object SupportTypeViewHolderFactory {
        /**
         * Inflates with attachToRoot set to false, which leaves RecyclerView to attach the row
         * itself.
         */
        fun createViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.opay_ft_pay_subscription_opay_paysub_support_type_commonview, parent, false)
            return SupportTypeViewHolder(view, i)
        }
    }
}
