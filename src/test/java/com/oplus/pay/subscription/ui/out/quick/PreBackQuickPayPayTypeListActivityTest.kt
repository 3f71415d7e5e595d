/*
 * Launches the PreBack pay-type list through its static launch with the pay-type list scene. It
 * checks that the secure-environment tip is inflated once a FIDO2 client is present.
 */
package com.oplus.pay.subscription.ui.out.quick

import android.view.ViewStub
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.oplus.pay.R
import com.oplus.pay.safe.PassAccounts
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The PreBack quick-pay router's pay-type list scene opens the PreBack pay-type list. */
@RunWith(PayTestRunner::class)
class PreBackQuickPayPayTypeListActivityTest {

    @Test
    fun showsTheSecureEnvironmentTipOnADeviceWithAFido2Client() {
        // Done before the screen is created.
        PassAccounts.installFido2Client()
        val session = PayCentreSession("pbqplist")
        // A resumed host activity supplies the activity result registry that the launcher needs.
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Registered straight on the registry under key qp, with no lifecycle owner and a no-op
        // callback.
        val launcher = caller.activityResultRegistry.register("qp", ActivityResultContracts.StartActivityForResult()) {}
        PreBackQuickPayPayTypeListActivity.launch(caller, QuickPaySubscriptionExtra(session.extra.bizExt, session.user), null,
            sceneType = QuickPayScene.QUICK_PAY_PAY_TYPE_LIST_SCENE.value, resultLauncher = launcher)
        // Picks up the intent that launch() started and builds the screen from it.
        val activity = Robolectric.buildActivity(PreBackQuickPayPayTypeListActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        // A ViewStub removes itself from the hierarchy when inflated, so a null lookup means the
        // tip was inflated.
        assertNull("secure tip still a stub", activity.findViewById<ViewStub>(R.id.layout_secure_tip))
    }
}
