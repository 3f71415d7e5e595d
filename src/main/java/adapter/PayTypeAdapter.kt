/*
 * Supplies the rows of a single-choice list of FastPayType entries. Each row is the platform
 * single-choice text row showing the entry's frontName. setData replaces the whole list and tells
 * the view to refresh, and the count, item and view calls all read that one list.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.oplus.pay.settings.api.model.FastPayType

/** The rows of the default pay type chooser (single choice): each pay type by its front name. */
class PayTypeAdapter(private val context: Context) : BaseAdapter() {

    private var items: List<FastPayType> = emptyList()

    fun setData(list: List<FastPayType>?) {
        // A null list becomes empty, so getCount returns 0 rather than failing.
        items = list ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): FastPayType = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused as is. The cast below relies on this platform layout's root
        // being a TextView.
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(android.R.layout.simple_list_item_single_choice, parent, false)
        (view as TextView).text = items[position].frontName
        return view
    }
}
