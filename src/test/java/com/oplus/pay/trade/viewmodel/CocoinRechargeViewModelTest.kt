/*
 * Drives CocoinRechargeViewModel in two ways. The first test sends a recharge request to PayServer
 * and polls until its LiveData leaves the loading state, because the answer is posted to the main
 * looper. The second test works only on in-memory CoinItem objects, with no server. It checks that
 * selecting an item leaves exactly one item checked and resets the typed amount.
 */
package com.oplus.pay.trade.viewmodel

import android.os.Looper
import com.oplus.pay.basic.Status
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.trade.ui.cocoin.adapter.CoinItem
import com.oplus.pay.trade.ui.cocoin.adapter.EditType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import payserver.PayServer

/** Recharging coins: the recharge page's view model. */
@RunWith(PayTestRunner::class)
class CocoinRechargeViewModelTest {

    @Test
    fun aRechargeOrderIsMadeForTheChosenCoins() {
        PayServer.shared()

        val live = CocoinRechargeViewModel().requestCocoinRecharge("user-coins", 60, "CN", "Coins")
        // An active observer is attached so that a LiveData which only starts its work when
        // observed will run; the empty lambda ignores every value.
        live.observeForever { }
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to ten seconds. Each pass runs the main looper's queued tasks, because
        // Robolectric runs posted work only when idled, then sleeps 10 ms for background work. The
        // loop stops once status is neither null nor LOADING.
        while (System.currentTimeMillis() < end && live.value?.status.let { it == null || it == Status.LOADING }) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        val answer = live.value!!
        assertEquals(answer.message, Status.SUCCESS, answer.status)
        assertNotNull(answer.data!!.prePayToken)
        assertNotNull(answer.data!!.partnerOrder)
    }

    @Test
    fun choosingAFixedAmountClearsTheTypedOneAndOnlyOneItemStaysChecked() {
        val viewModel = CocoinRechargeViewModel()
        val fixed = CoinItem(6f)
        // The typed item, built with EditType(1), starts at 0 coins and takes its count from
        // updateCoinValue once it is selected.
        val typed = CoinItem(0f, type = EditType(1))
        viewModel.coinItemList.value = listOf(fixed, typed)

        viewModel.selectCoinItem(typed)
        viewModel.updateCoinValue(25f)
        assertEquals(25f, typed.coinCount)
        // Switching to the fixed 6-coin item must uncheck the typed item, reset its 25 back to 0,
        // and make selectedCoinItem point to the fixed item.
        viewModel.selectCoinItem(fixed)

        assertTrue(fixed.isChecked)
        assertFalse(typed.isChecked)
        assertEquals(0f, typed.coinCount)
        assertEquals(fixed, viewModel.selectedCoinItem.value)
    }
}
