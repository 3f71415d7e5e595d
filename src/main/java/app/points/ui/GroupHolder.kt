/*
 * Holds the RecyclerView of one group row, kept in the row view's tag by GroupAdapter.
 */
package app.points.ui

import androidx.recyclerview.widget.RecyclerView
import com.meituan.robust.ChangeQuickRedirect

class GroupHolder(val recyclerView: RecyclerView) {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
