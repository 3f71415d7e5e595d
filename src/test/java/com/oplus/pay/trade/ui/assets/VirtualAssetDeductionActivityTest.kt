package com.oplus.pay.trade.ui.assets

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.oplus.pay.R
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.trade.DeductionExtra
import com.oplus.pay.trade.utils.PayInfoType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The cashier's K-coin row opens the deduction sheet; the choice goes back as the coins to deduct. */
@RunWith(PayTestRunner::class)
class VirtualAssetDeductionActivityTest {

    private fun open(currentCoin: String): Activity {
        // As PayInfoCardFragment sends it: a 6.00 order, 10.00 K-coins held, amounts in fen.
        val intent = Intent(RuntimeEnvironment.getApplication(), VirtualAssetDeductionActivity::class.java)
            .putExtra("virtualAssetType", PayInfoType.BALANCE.type).putExtra("coinBalance", "1000")
            .putExtra("currentCoin", currentCoin).putExtra("isUseMaxCoinDeduction", true)
            .putExtra("serviceCalculateCredit", "0").putExtra("actualAmount", "6.00")
            .putExtra("deductionExtra", DeductionExtra(mAmount = 6f))
        val activity = Robolectric.buildActivity(VirtualAssetDeductionActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun sheet(fm: FragmentManager): View? = fm.fragments.firstNotNullOfOrNull { f: Fragment ->
        (f as? VirtualAssetDeductionFragment)?.view ?: sheet(f.childFragmentManager)
    }

    private fun tap(activity: Activity, id: Int) {
        // The rows and the button drop taps that come within 500 ms of the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        sheet((activity as androidx.fragment.app.FragmentActivity).supportFragmentManager)!!.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun noUseReturnsNoCoinsAndTheFullChoiceReturnsTheOrderAmount() {
        val noUse = open("6.00")
        tap(noUse, R.id.no_use_layout)
        tap(noUse, R.id.confirm)
        assertTrue(noUse.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(noUse).resultCode)
        assertEquals("0", shadowOf(noUse).resultIntent.getStringExtra("currentCoin"))

        // The coins usable are the smaller of the balance (10.00) and what is left to pay (6.00).
        val full = open("0")
        tap(full, R.id.cocoin_use_layout)
        tap(full, R.id.confirm)
        assertEquals("6.00", shadowOf(full).resultIntent.getStringExtra("currentCoin"))
        assertEquals(true, shadowOf(full).resultIntent.getSerializableExtra("isUseMaxCoinDeduction"))
    }
}
