/*
 * Adapter for a list of quota text rows. setItems swaps the list and getCount reports its size, or
 * 0 when there is none. getView inflates a row once, caches its views in a ViewHolder stored as
 * the view tag, then fills in the name text on each call.
 */
package pay.subscription.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.oplus.pay.R

class QuotaAdapter(private val mContext: Context) : BaseAdapter() {

    private var items: List<String>? = null

    /**
     * Stores the reference only; the adapter does not refresh itself, so the list shows the new
     * items only once it is notified.
     */
    fun setItems(items: List<String>?) {
        this.items = items
    }

    override fun getCount(): Int {
        return items?.size ?: 0
    }

    override fun getItem(position: Int): Any {
        return getItemText(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Throws when items is null or when position is out of range.
     */
    fun getItemText(position: Int): String {
        return items!![position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolder: ViewHolder
        var view = convertView
        if (convertView == null) {
            viewHolder = ViewHolder()
            view = LayoutInflater.from(mContext).inflate(R.layout.opay_ft_pay_subscription_quick_pay_quota_item, parent, false)
            viewHolder.limitNameView = view.findViewById(R.id.tv_limit_name)
            viewHolder.setCheckButton(view.findViewById(R.id.limit_check_btn))
            viewHolder.container = view.findViewById(R.id.container)
            viewHolder.dividerLine = view.findViewById(R.id.divider_line_layout)
            view.tag = viewHolder
        } else {
            // A recycled row reuses the holder saved in its tag and skips the findViewById
            // lookups.
            viewHolder = convertView!!.tag as ViewHolder
        }

        if (viewHolder.dividerLine != null) {
            viewHolder.dividerLine!!.visibility = View.VISIBLE
        }

        // Reset on every bind so that a recycled row always ends with the divider shown and zero
        // bottom padding.
        setBottomPadding(viewHolder.container, 0)
        val limitItem = items?.get(position)
        viewHolder.limitNameView?.text = limitItem
        return view!!
    }

    private fun setBottomPadding(view: View?, padding: Int) {
        if (view != null) {
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, padding)
        }
    }

    class ViewHolder {
        var limitNameView: TextView? = null
        fun setCheckButton(checkBoxView: RadioButton?) {
        }

        var container: ConstraintLayout? = null
        var dividerLine: View? = null
    }
}
