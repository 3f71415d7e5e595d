package com.oplus.pay.channel.cn.ali.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The alipay app returns after an auto-renew sign; the result goes to the waiting sign flow
 * as ali_pay_sign_success / ali_pay_sign_fail and the screen closes.
 */
@RunWith(PayTestRunner::class)
class AliPayCallbackActivityTest {

    /**
     * Returns every local broadcast the screen sent, paired with the screen itself so the caller
     * can check isFinishing.
     */
    private fun open(uri: String): Pair<List<Intent>, AliPayCallbackActivity> {
        val app = RuntimeEnvironment.getApplication()
        val got = mutableListOf<Intent>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { got += intent }
        }
        // Registering before the activity is built matters, because a broadcast sent during create
        // would otherwise go out with no receiver listening.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
            IntentFilter().apply { addAction("ali_pay_sign_success"); addAction("ali_pay_sign_fail") })
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, AliPayCallbackActivity::class.java)
        val activity = Robolectric.buildActivity(AliPayCallbackActivity::class.java, intent).create().get()
        // LocalBroadcastManager delivers through a handler on the main looper, so the list stays
        // empty until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        return got to activity
    }

    @Test
    fun signedAutoRenewIsBroadcastWithTheAgreement() {
        val (got, activity) = open("back://sign/aliautorenew?external_agreement_no=A1&out_trade_no=T1&msg=Success")
        // single() also proves the screen sent exactly one broadcast, not one of each action.
        val sent = got.single()
        assertEquals("ali_pay_sign_success", sent.action)
        assertEquals("A1", sent.getStringExtra("extra_alipay_agreement_no"))
        assertEquals("T1", sent.getStringExtra("extra_alipay_trade_no"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedSignAndSettingResultsAreBroadcastAsFailOrSuccess() {
        // A sign result that is not Success, here USER_CANCEL, is reported as a failure even
        // though it carries an agreement number.
        assertEquals("ali_pay_sign_fail",
            open("back://sign/aliautorenew?external_agreement_no=A2&msg=USER_CANCEL").first.single().action)
        assertEquals("ali_pay_sign_fail", open("back://sign/alipaysetting?is_success=F").first.single().action)
        // The alipaysetting path reads is_success: "F" gives fail and lowercase "t" gives success.
        assertEquals("ali_pay_sign_success", open("back://sign/alipaysetting?is_success=t").first.single().action)
    }
}
