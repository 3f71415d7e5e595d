package com.oplus.pay.subscription.ui.quickpay

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.basic.AppContext
import com.oplus.pay.subscription.model.OpenFingerPayExtra
import com.oplus.pay.test.PayTestRunner
import com.platform.usercenter.trace.rumtime.AutoTrace
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payserver.PayServer
import java.time.Duration
import router.RouteTables

/**
 * J12 fallback: opening fingerprint pay (OpenFingerPayActivity -> OpenFingerPayObserver ->
 * OpenFingerPayViewModel -> SettingQuickPayUseCase -> QuickPayPasskeyUseCase) first asks the
 * authenticator; with no FIDO2 client on the device it answers unsupported, so no bind dialog shows,
 * nothing is registered and the screen closes (the open is traced as started, then cancelled).
 */
@RunWith(PayTestRunner::class)
class OpenFingerPayActivityTest {

    @Test
    fun withoutAnAuthenticatorTheScreenClosesWithoutBinding() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        MMKV.initialize(app)
        RouteTables.register()
        ARouter.init(app as Application)
        PayServer.shared()
        val extra = OpenFingerPayExtra("user-finger-1", "2031", "wxpay", "CN", "CNY", "pt-finger-1")
        val intent = Intent(app, OpenFingerPayActivity::class.java).putExtra("extra_open_finger_quick_pay_params", extra)
        val activity = Robolectric.buildActivity(OpenFingerPayActivity::class.java, intent).setup().get()
        val end = System.currentTimeMillis() + 10_000
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue(activity.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(listOf("event_id_start_open_finger_pay", "event_id_start_open_finger_pay_cancel"),
            AutoTrace.get().events.filter { it["token"] == "pt-finger-1" }.map { it["event_id"] })
    }
}
