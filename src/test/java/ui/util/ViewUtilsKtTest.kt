/*
 * Builds and shows an AlertDialog whose view holds a TextView with id progress_tips. It then
 * checks that showProgressWithTips keeps that text when called with no argument and replaces it
 * with the given tip otherwise.
 */
package ui.util

import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.oplus.pay.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.oplus.pay.test.PayTestRunner

@RunWith(PayTestRunner::class)
class ViewUtilsKtTest {

    @Test
    fun loadingDialogShowsTheGivenTipAndKeepsItsOwnWhenNoneIsGiven() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Loading is the preset text that the call with no argument must leave in place.
        val tips = TextView(activity).apply { id = R.id.progress_tips; text = "Loading" }
        val dialog = AlertDialog.Builder(activity)
            .setView(LinearLayout(activity).apply { addView(tips) })
            .create()
        dialog.show()

        dialog.showProgressWithTips()
        assertEquals("Loading", tips.text.toString())

        dialog.showProgressWithTips("Paying")
        assertEquals("Paying", tips.text.toString())
    }
}
