/*
 * Checks PermissionStatementHelper.needShowStatement against the secure setting
 * pay_enhance_service, then shows the statement through StatementObserver on a real activity.
 * Refusing ends the observer's result with an ERROR carrying CODE_STATEMENT_DENIED, and the
 * statement is still needed afterwards. Agreeing makes it no longer needed.
 */
package com.oplus.pay.biz.cta

import android.content.DialogInterface
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.Status
import com.oplus.pay.outcomes.OutcomesCode
import java.lang.ref.SoftReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The consent (privacy statement) that the pay entry asks for before a first payment, and the
 * system's "enhance service" switch that stands for it.
 */
@RunWith(PayTestRunner::class)
class ConsentTest {

    @Test
    fun statementShowsUntilAgreedAndTheEnhanceSwitchStandsForIt() {
        val app = RuntimeEnvironment.getApplication()
        // What the start (AppContext, PayInitializer) sets up first.
        assertTrue(PermissionStatementHelper.needShowStatement(app))
        // The value 1 counts as consent, so no statement is needed.
        Settings.Secure.putInt(app.contentResolver, "pay_enhance_service", 1)
        assertFalse(PermissionStatementHelper.needShowStatement(app))
        // Setting the value back to 0 makes the statement needed again.
        Settings.Secure.putInt(app.contentResolver, "pay_enhance_service", 0)
        assertTrue(PermissionStatementHelper.needShowStatement(app))

        // The splash screen's statement observer, added while the screen is being created.
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).create()
        val activity = screen.get()
        // The observer gets the activity's result registry and a soft reference to the activity.
        // It is added between the controller's create() and start().
        val observer = StatementObserver(activity.activityResultRegistry, SoftReference(activity))
        activity.lifecycle.addObserver(observer)
        screen.start().resume()

        observer.showStatement(activity) {}
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // idleMainLooper runs the posted result before it is read.
        ShadowLooper.idleMainLooper()
        val refused = observer.result.value!!
        assertEquals(Status.ERROR, refused.status)
        assertEquals(OutcomesCode.CODE_STATEMENT_DENIED.code.toString(), refused.code)
        // A refusal records no consent, so the statement is still due.
        assertTrue(PermissionStatementHelper.needShowStatement(app))

        observer.showStatement(activity) {}
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(PermissionStatementHelper.needShowStatement(app))
    }
}
