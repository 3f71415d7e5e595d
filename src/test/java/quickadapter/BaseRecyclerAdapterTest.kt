/*
 * Builds a BaseRecyclerAdapter over three strings using the platform's simple_list_item_1 row and
 * attaches it to a RecyclerView. The list is laid out at 480 by 800 pixels so that rows get bound.
 * The test then clicks the second row and checks that the item click listener reports position 1
 * and that getItem resolves that position.
 */
package quickadapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(PayTestRunner::class)
class BaseRecyclerAdapterTest {

    @Test
    fun rowClickReportsThePositionOfItsItem() {
        val context = RuntimeEnvironment.getApplication()
        // convert writes each string into the row, whose root view in this layout is a TextView.
        val adapter = object : BaseRecyclerAdapter<String>(android.R.layout.simple_list_item_1, mutableListOf("a", "b", "c")) {
            override fun convert(holder: BaseViewHolder, item: String) {
                (holder.itemView as TextView).text = item
            }
        }
        var clicked = -1
        // Only the third lambda argument, the position, is kept.
        adapter.setItemClickListener { _, _, pos -> clicked = pos }
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // Measure and layout are run by hand because no window hosts the list. Without them no
        // view holders exist, and findViewHolderForAdapterPosition returns null.
        list.measure(
            View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
        )
        list.layout(0, 0, 480, 800)

        val row = list.findViewHolderForAdapterPosition(1)!!.itemView as TextView
        assertEquals("b", row.text.toString())
        row.performClick()
        assertEquals(1, clicked)
        // getItem(1) is b, which ties the reported position to the item the row shows.
        assertEquals("b", adapter.getItem(clicked))
        // Out-of-range positions give no item rather than an error.
        assertEquals(null, adapter.getItem(3))
    }
}
