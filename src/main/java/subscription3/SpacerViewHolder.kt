/*
 * Creates an empty, transparent view as a spacer row, so it takes up room in the list without
 * drawing anything or inflating a layout.
 */
package subscription3

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 占位
 */
class SpacerViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view) {
    companion object SpacerViewHolderFactory {
        fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            val view = View(parent.context)
            view.setBackgroundColor(Color.TRANSPARENT)
            return SpacerViewHolder(view)
        }
    }

}
