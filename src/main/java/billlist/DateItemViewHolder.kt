/*
 * Holds the views of a date header row, following the same pattern as the bill row. create checks
 * PatchProxy first and otherwise inflates the date layout into a new holder. The holder caches the
 * date text and the down icon once at construction and exposes them through getters for binding
 * code.
 */
package billlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R

class DateItemViewHolder private constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView), COUIRecyclerView.c_2 {

    companion object DateItemFactory{
        /**
         * Robust热修复使用
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * When no redirect is set, the layout is inflated with the parent's params but without
         * attaching it, because RecyclerView adds the view itself.
         */
        fun create(parent: ViewGroup): RecyclerView.ViewHolder {
            if (PatchProxy.isSupport(arrayOf(parent),  this, changeQuickRedirect, false, 12566, arrayOf(ViewGroup::class.java), RecyclerView.ViewHolder::class.java)) {
                return PatchProxy.accessDispatch(arrayOf(parent),  this, changeQuickRedirect, false, 12566, arrayOf(ViewGroup::class.java), RecyclerView.ViewHolder::class.java) as RecyclerView.ViewHolder
            }
            val view = LayoutInflater.from(parent.context).inflate(R.layout.opay_ft_pay_subscription_opay_paysub_billlist_dateview, parent, false)
            return DateItemViewHolder(view)
        }
    }
    private val date: TextView = itemView.findViewById(R.id.opay_paysub_billlist_date)
    private val iconDown: ImageView = itemView.findViewById(R.id.opay_paysub_billlist_icon_down)


    fun getIconDown(): ImageView {
        return iconDown
    }

    fun getDate(): TextView {
        return date
    }

    /**
     * a() always returns false for date rows.
     */
    override fun a(): Boolean = false
}
