/*
 * Checks that the settings home only forwards. It starts the setting info screen with the same
 * setting params and scene type, then finishes at once.
 */
package com.oplus.pay.subscription.ui.out.setting

import android.content.Intent
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The PreBack quick-pay settings' pass-through home hands its extras on to the first setting screen and closes. */
@RunWith(PayTestRunner::class)
class PreBackQuickPaySettingHomeActivityTest {

    @Test
    fun opensTheSettingInfoScreenWithItsExtras() {
        val extra = QuickPaySettingSubscriptionExtra(BizExt("CN", "", "", "", "PT-1"), "user")
        // The scene type goes in under the home's key and must come out under
        // extra_quick_pay_setting_scene_type.
        val intent = Intent(RuntimeEnvironment.getApplication(), PreBackQuickPaySettingHomeActivity::class.java)
            .putExtra("extra_quick_pay_setting_params", extra)
            .putExtra(PreBackQuickPaySettingHomeActivity.SUBSCRIPTION_SCENE_TYPE, "pay")
        val home = Robolectric.buildActivity(PreBackQuickPaySettingHomeActivity::class.java, intent).setup().get()
        // By the end of setup() the home has already started the next screen.
        val next = shadowOf(home).nextStartedActivity
        assertEquals(PreBackQuickPaySettingInfoActivity::class.java.name, next.component!!.className)
        assertEquals(extra, next.getSerializableExtra("extra_quick_pay_setting_params"))
        assertEquals("pay", next.getStringExtra("extra_quick_pay_setting_scene_type"))
        // It finishes itself right after forwarding.
        assertTrue(home.isFinishing)
    }
}
