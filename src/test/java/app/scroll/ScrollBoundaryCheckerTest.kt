/*
 * Checks ScrollBoundaryChecker's top and bottom tests against real RecyclerView layouts in a
 * 200×300 viewport of 100-pixel rows. The list is checked at its start, scrolled to its end, and
 * empty.
 */
package app.scroll

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(PayTestRunner::class)
class ScrollBoundaryCheckerTest {
    private val checker: ScrollChecker = ScrollBoundaryChecker()

    /**
     * Each row is 100 px high and the viewport 300 px, so with 20 rows only 3 fit and the list can
     * scroll 2000 − 300 = 1700 px; with 0 rows nothing can scroll.
     */
    private fun list(count: Int): RecyclerView {
        val context = RuntimeEnvironment.getApplication()
        val rv = RecyclerView(context)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100)
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

            override fun getItemCount() = count
        }
        layout(rv)
        return rv
    }

    /**
     * Measures exactly and lays out, because RecyclerView places its children only during layout;
     * without it the checker would see no child views.
     */
    private fun layout(rv: RecyclerView) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 200, 300)
    }

    @Test
    fun listAtItsFirstItemIsAtTopAndNotAtBottom() {
        val rv = list(20)
        assertTrue(checker.isScrolledToTop(rv))
        assertFalse(checker.isScrolledToBottom(rv))
    }

    @Test
    fun listScrolledToItsLastItemIsAtBottomAndNotAtTop() {
        val rv = list(20)
        rv.scrollToPosition(19)
        // scrollToPosition takes effect at the next layout, so the list is laid out again before
        // checking.
        layout(rv)
        assertFalse(checker.isScrolledToTop(rv))
        assertTrue(checker.isScrolledToBottom(rv))
    }

    @Test
    fun emptyListIsAtBothEdges() {
        // No items means no scroll range, so both edges are expected to report true.
        val rv = list(0)
        assertTrue(checker.isScrolledToTop(rv))
        assertTrue(checker.isScrolledToBottom(rv))
    }
}
