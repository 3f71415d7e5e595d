package com.oplus.pay.safe

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Passkey fallback: the cashier asks SafeCodeChecker for the fingerprint handler, which comes from
 * /Pay_Safe/provider (SafeCenterProvider -> PasskeyObserver -> PasskeyViewModel -> PasskeyUseCase
 * -> Fido2Sdk). This device has no FIDO2 client, so the SDK answers NO_SUPPORT (501) and the
 * fingerprint is reported unsupported: the caller falls back to the password.
 */
@RunWith(PayTestRunner::class)
class PasskeyFallbackTest {

    @Test
    fun fingerprintIsUnsupportedWithoutAFido2Client() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        val handler = SafeCodeChecker.createSafeCenterHelper(activity)!!
        assertFalse(handler.isFingerprintSupported(activity))
        var answer: List<Any>? = null
        handler.queryFingerprintStatus(activity) { supported, switchPay, code, _ -> answer = listOf(supported, switchPay, code) }
        val end = System.currentTimeMillis() + 10_000
        while (answer == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(listOf(false, false, "501"), answer)
    }
}
