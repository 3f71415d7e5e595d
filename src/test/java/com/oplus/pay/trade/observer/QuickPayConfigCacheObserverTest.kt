/*
 * Robolectric test runs QuickPayConfigCacheObserver.initQuickPayConfig for an account whose
 * password digest is set in the shared PayServer state. It then reads the status the observer
 * posts into the activity's PaySafeViewModel and checks password support, password status and
 * fingerprint status.
 */
package com.oplus.pay.trade.observer

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.viewmodel.PaySafeViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import payserver.PayServer
import java.lang.ref.SoftReference

/** The cashier loads the account's password/fingerprint status from the server into PaySafeViewModel. */
@RunWith(PayTestRunner::class)
class QuickPayConfigCacheObserverTest {

    @Test
    fun aSetPasswordCountsAsPassSupportAndNoFingerprintIsOffered() {
        // Giving the account a passwordDigest is what must yield supportPass true and pwdStatus
        // VALID below.
        PayServer.shared().state().account("user-qp").passwordDigest = "set"
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val req = PayRequest().apply { mToken = "user-qp"; mCountryCode = "CN"; processToken = "pt-qp" }

        QuickPayConfigCacheObserver(SoftReference(activity), req).initQuickPayConfig(activity, req)
        // The status is read from the activity-scoped PaySafeViewModel, so it only fills if the
        // observer writes to that same instance.
        val status = ViewModelProvider(activity)[PaySafeViewModel::class.java].statusResult
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s. A status still null after that makes the !! below throw.
        while (status.value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }

        val data = status.value!!.data!!
        assertEquals(listOf<Any?>(true, "VALID", "NONE"), listOf(data.supportPass, data.pwdStatus, data.fingerprintStatus))
    }
}
