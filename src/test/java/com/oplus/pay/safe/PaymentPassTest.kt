/*
 * Runs the set-then-verify password flow against PayServer by calling the use case and repository
 * directly, with no screen. await gives a LiveData a no-op observer so it becomes active, then
 * pumps the main looper until done holds or 10 seconds pass; awaitResource waits past LOADING. The
 * password is set once. verify then runs auth start, challenge signing and auth finish for a given
 * entry, and the wrong entry goes first so that its attempt count is read on a fresh account.
 */
package com.oplus.pay.safe

import android.os.Looper
import androidx.lifecycle.LiveData
import app.pay.param.PassSettingStartParam
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.repository.SafeCenterRepository
import com.oplus.pay.safe.usecase.PaymentPassUseCase
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import payserver.PayServer

/**
 * A payment password is set (setting start, key derivation + RSA, create finish), then checked
 * (auth start, challenge signed with the derived key, auth finish) through PaymentPassUseCase,
 * SafeCenterRepository, SafeCenterRemote and NetClientFactory's Retrofit against the server stand-in.
 * The setting start goes straight to the repository: the use case wraps it in the risk check (captcha).
 */
@RunWith(PayTestRunner::class)
class PaymentPassTest {

    /**
     * On timeout the latest value is returned even though done is false, and the !! throws if
     * nothing arrived.
     */
    private fun <T> await(live: LiveData<T>, done: (T?) -> Boolean = { it != null }): T {
        live.observeForever { }
        val end = System.currentTimeMillis() + 10_000
        while (!done(live.value) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return live.value!!
    }

    /**
     * LOADING is skipped, so the status checked is the settled one, SUCCESS or ERROR.
     */
    private fun <T> awaitResource(live: LiveData<Resource<T>>): Resource<T> =
        await(live) { it != null && it.status != Status.LOADING }

    @Test
    fun setPasswordThenWrongOneIsRefusedAndRightOneVerified() {
        PayServer.shared()
        val token = "user-pass-" + System.nanoTime()
        val useCase = PaymentPassUseCase()

        val start = awaitResource(
            SafeCenterRepository().startPassSettingByCode(
                PassSettingStartParam("pay", token, deviceInfo = useCase.buildDeviceInfoParam(), action = "CREATE", countryCode = "CN")
            )
        )
        // The resource's message is the assertion's failure text, so a server-side error reason
        // shows in the test report.
        assertEquals(start.message, Status.SUCCESS, start.status)
        val setting = start.data!!
        // The setting's keyId is what the password is encrypted under here.
        val cipher = await(useCase.encryptPassInfo("135790", setting.keyId!!, setting.publicKey!!))
        val created = awaitResource(useCase.checkPassResult(token, cipher, setting.pwdTicket!!, "CN"))
        assertEquals(created.message, Status.SUCCESS, created.status)

        fun verify(password: String): Resource<com.oplus.pay.safe.model.response.PaymentPassResultResponse> {
            // Each verification starts its own auth, so every signature covers a new challenge and
            // ticket.
            val auth = awaitResource(useCase.startPaymentPassAuth(token, "pay", null, "CN")).data!!
            val signature = await(useCase.signChallenge(password, auth.challenge!!, auth.keyId!!, auth.publicKey!!))
            return awaitResource(useCase.submitPaymentPassResult(token, "", auth.pwdTicket!!, signature, "CN"))
        }
        val wrong = verify("246801")
        // A wrong password comes back as a successful call whose data says not passed, with 4
        // attempts left.
        assertEquals(wrong.message, Status.SUCCESS, wrong.status)
        assertFalse(wrong.data!!.passed!!)
        assertEquals(4, wrong.data!!.availableAttempts)
        val right = verify("135790")
        assertTrue(right.data!!.passed!!)
        assertTrue(right.data!!.pwdTicket!!.isNotEmpty())
    }
}
