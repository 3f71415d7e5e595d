/*
 * Checks that a listener added to NetworkUtil hears a connectivity broadcast and receives the same
 * state that getNetworkState reports.
 */
package com.nearme.common.util

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(PayTestRunner::class)
class NetworkUtilTest {

    @Test
    fun anAddedListenerHearsAConnectivityChange() {
        val app = RuntimeEnvironment.getApplication()
        AppContextUtil.init(app) // an earlier test may have left another run's context there
        val states = mutableListOf<NetworkUtil.NetworkState>()
        NetworkUtil.addListener { states.add(it) }
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The broadcast is delivered on the main looper, so nothing reaches the listener until
        // that looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        // If no state arrived, lastOrNull is null and the comparison fails.
        assertEquals(NetworkUtil.getNetworkState(app), states.lastOrNull())
    }
}
