/*
 * Runs the settings repository end to end against the shared PayServer. It seeds a fresh account
 * with two bank cards, queries its bind info and splits that by kind through BindInfoHelper. It
 * then unbinds one card twice and queries again. Every repository call goes through the private
 * await helper, which pumps the Robolectric main looper until the LiveData holds a non-loading
 * Resource, so each step's server change is done before the next assertion reads it.
 */
package com.oplus.pay.settings

import android.os.Looper
import androidx.lifecycle.LiveData
import app.bindinfo.BindInfoHelper
import app.settings.repository.SettingsRemoteSourceImpl
import app.settings.repository.SettingsRepositoryImpl
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.settings.data.BindInfoType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payserver.Account
import payserver.PayServer

/**
 * The pay settings list the user's bound payment methods by kind and unbind one, through the
 * repository the bind-info view model builds (SettingsRepositoryImpl over SettingsRemoteSourceImpl and
 * NetClientFactory), against the server stand-in; a method already unbound is refused.
 */
@RunWith(PayTestRunner::class)
class SettingsPayInfoTest {

    /**
     * Observing forever makes the LiveData active so its source starts. The loop idles the main
     * looper every 10 ms until a value whose status is not LOADING appears, or fails with "no
     * answer" after 10 seconds of wall time. Success and ERROR are both returned as they are, so
     * callers check the status themselves.
     */
    private fun <T> await(live: LiveData<Resource<T>>): Resource<T> {
        live.observeForever { }
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val v = live.value
            if (v != null && v.status != Status.LOADING) return v
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    @Test
    fun listsBoundCardsByKindAndUnbindsOnce() {
        val app = RuntimeEnvironment.getApplication()
        val server = PayServer.shared()
        // The nanoTime suffix gives each run its own account on the shared server, so cards left
        // by earlier runs never change the expected lists.
        val user = "bind-" + System.nanoTime()
        val account = server.state().account(user)
        account.cards.add(Account.Card("B1", "6222020000001234", "ICBC", "DC"))
        account.cards.add(Account.Card("B2", "6217000000005678", "CCB", "DC"))
        val repository = SettingsRepositoryImpl(SettingsRemoteSourceImpl())

        val info = await(repository.queryUserBindPayInfo(user, "CN", null)).data!!
        val cards = BindInfoHelper.getBindInfos(BindInfoType.BANK.value, info)!!
        assertEquals(listOf("B1", "B2"), cards.map { it.bindId })
        // Card numbers come back as their last four digits, for example 6222020000001234 gives
        // 1234.
        assertEquals(listOf("1234", "5678"), cards.map { it.cardNo })
        // A kind with no entries yields an empty list, while "9", a kind with no mapping here,
        // yields null; both cases are pinned down.
        assertEquals(0, BindInfoHelper.getBindInfos(BindInfoType.PAY_FREE_PAY.value, info)!!.size)
        assertNull(BindInfoHelper.getBindInfos("9", info))

        assertEquals("B1", await(repository.unbindPayInfo(user, "bankplatform", "B1", "CN")).data!!.unbindId)
        // The same bind id is unbound a second time and must come back as ERROR, since the first
        // call already removed it from the account.
        val again = await(repository.unbindPayInfo(user, "bankplatform", "B1", "CN"))
        assertEquals(Status.ERROR, again.status)
        val left = await(repository.queryUserBindPayInfo(user, "CN", null)).data!!
        // The fresh query reads the server's state again, so only B2 may remain after the one
        // successful unbind.
        assertEquals(listOf("B2"), left.bankCardInfos!!.map { it.bindId })
    }
}
