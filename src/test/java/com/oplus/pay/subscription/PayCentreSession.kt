/*
 * Opens one test user on the shared PayServer state, gets its process token and builds the extras
 * that screens read. Its helpers step the main looper until a condition holds or a LiveData
 * answers.
 */
package com.oplus.pay.subscription

import account.ProcessTokenParams
import android.os.Looper
import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.subscription.model.SubscriptionExtra
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import payserver.Account
import payserver.PayServer
import subscription.repository.SubscriptionRepositoryImpl

/** A pay-centre test session: a fresh account (or the user given) on the server stand-in and its process token. */
class PayCentreSession(prefix: String, val user: String = prefix + "-" + System.nanoTime()) {
    val account: Account = PayServer.shared().state().account(user)
    /**
     * Blocks until the repository answers. No data or no token fails here with a null-pointer
     * error.
     */
    val token: String = await(SubscriptionRepositoryImpl().getProcessToken(ProcessTokenParams(user, "CN")))!!.processToken!!
    val extra get() = SubscriptionExtra(BizExt("CN", "", "", "", token), user)

    companion object {
        fun waitFor(what: String, done: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!done()) {
                if (System.currentTimeMillis() > end) throw AssertionError(what)
                // Runs main-looper work that falls due within the next 50 ms, then sleeps so
                // background threads can progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(10)
            }
        }

        fun <T> await(live: LiveData<Resource<T>>): T? {
            live.observeForever { }
            // Any status but LOADING ends the wait, so an ERROR's data comes back as it is.
            waitFor("answer") { live.value?.status.let { it != null && it != Status.LOADING } }
            return live.value!!.data
        }
    }
}
