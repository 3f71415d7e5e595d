/*
 * Holds the views of one bill row in a list. create inflates the row layout against the parent
 * without attaching it, and the constructor looks up the icon, title, description, amount, result
 * and divider once, so binding code reads them through getters instead of calling findViewById
 * again. create first asks PatchProxy whether a redirect is registered through
 * changeQuickRedirect; if one is, create returns the dispatched holder and skips inflation.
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

class BillItemViewHolder private constructor(itemView: View, type: Int) :
    RecyclerView.ViewHolder(itemView), COUIRecyclerView.c_2 {

    /**
     * changeQuickRedirect is null unless a patch sets it, and only then is create routed through
     * PatchProxy.accessDispatch.
     */
    companion object BillItemFactory{
        /**
         * Robust热修复使用
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * The parent is passed with attachToRoot false, so the row gets the parent's layout params
         * while RecyclerView adds the view itself.
         */
        fun create(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (PatchProxy.isSupport(arrayOf(parent, viewType),  this, changeQuickRedirect, false, 12565, arrayOf(ViewGroup::class.java, Int::class.java), RecyclerView.ViewHolder::class.java)) {
                return PatchProxy.accessDispatch(arrayOf(parent, viewType),  this, changeQuickRedirect, false, 12565, arrayOf(ViewGroup::class.java, Int::class.java), RecyclerView.ViewHolder::class.java) as RecyclerView.ViewHolder
            }
            val view = LayoutInflater.from(parent.context).inflate(R.layout.opay_ft_pay_subscription_opay_paysub_billlist_billview, parent, false)
            return BillItemViewHolder(view, viewType)
        }
    }
    /**
     * All six views are resolved when the holder is constructed, so the layout must contain every
     * one of these ids.
     */
    private val icon: ImageView = itemView.findViewById(R.id.opay_paysub_billlist_bill_img)
    private val title: TextView = itemView.findViewById(R.id.opay_paysub_billlist_bill_title)
    private val description: TextView = itemView.findViewById(R.id.opay_paysub_billlist_bill_desc)
    private val amount: TextView = itemView.findViewById(R.id.opay_paysub_billlist_bill_amount)
    private val result: TextView = itemView.findViewById(R.id.opay_paysub_billlist_bill_result)
    private val divider: View = itemView.findViewById(R.id.divider_line)

    fun getAmount(): TextView {
        return amount
    }

    fun getDescription(): TextView {
        return description
    }

    fun getDivider(): View {
        return divider
    }

    fun getIcon(): ImageView {
        return icon
    }

    fun getResult(): TextView {
        return result
    }

    fun getTitle(): TextView {
        return title
    }

    /**
     * a() always returns false for bill rows.
     */
    override fun a(): Boolean = false
}
