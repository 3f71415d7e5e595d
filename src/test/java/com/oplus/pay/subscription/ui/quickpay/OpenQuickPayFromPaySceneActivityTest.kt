package com.oplus.pay.subscription.ui.quickpay

import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.subscription.PayCentreSession.Companion.waitFor
import com.oplus.pay.subscription.model.QuickPayVerifyExtra
import com.oplus.pay.subscription.provider.IPaySubscriptionProvider
import com.oplus.pay.subscription.ui.subscription.TranslucentSubscriptionActivity
import com.oplus.pay.test.PayTestRunner
import com.platform.usercenter.trace.rumtime.AutoTrace
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payserver.PayServer

/**
 * Quick pay from a pay scene: the provider's openQuickPayVerify opens the pay centre's deep link (the
 * translucent home) with the verify extra; OpenQuickPayFromPaySceneActivity, without a product
 * description, starts the payment-password check at once.
 */
@RunWith(PayTestRunner::class)
class OpenQuickPayFromPaySceneActivityTest {

    @Test
    fun providerOpensTheVerifyPageWhichStartsThePasswordCheck() {
        PayServer.shared()
        val app = RuntimeEnvironment.getApplication()
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val provider = ARouter.getInstance().build("/PaySubscription/provider").navigation() as IPaySubscriptionProvider
        val extra = QuickPayVerifyExtra("user-qpv", "2031", "alipay", "Alipay", "CN", "CNY", "pt-qpv", "N", "{}")
        provider.openQuickPayVerify(caller, extra)
        val link = shadowOf(caller).nextStartedActivity
        assertEquals(TranslucentSubscriptionActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        assertEquals(extra, link.getSerializableExtra("key_open_quick_pay_verify_params"))
        // The home behind the link hands the extra on once it knows the device region (a ROM property this JVM lacks).
        OpenQuickPayFromPaySceneActivity.start(caller, extra)
        val next = shadowOf(caller).nextStartedActivity
        Robolectric.buildActivity(OpenQuickPayFromPaySceneActivity::class.java, next).setup()
        waitFor("check started") {
            AutoTrace.get().events.any { it["event_id"] == "event_id_open_quick_pay_verify_start" && it["token"] == "pt-qpv" }
        }
    }
}
