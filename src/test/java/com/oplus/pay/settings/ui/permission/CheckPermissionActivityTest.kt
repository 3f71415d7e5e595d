/*
 * Launches CheckPermissionActivity twice from a ComponentActivity for READ_PHONE_STATE, each time
 * building it from the caller's next started intent through the local open helper. Answers from
 * the StateListener are appended in order, so the list records one answer per launch. The first
 * launch runs with the permission granted. The second runs with it denied, gets a denial result
 * delivered by hand, and then has the settings dialog's negative button pressed.
 */
package com.oplus.pay.settings.ui.permission

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import app.callback2.StateListener
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The feedback's phone-state permission: a granted permission answers true at once; a denial the system will not
 * ask again shows the settings dialog, whose quit answers false.
 */
@RunWith(PayTestRunner::class)
class CheckPermissionActivityTest {

    @Test
    fun grantedAnswersTrueAndAFinalDenialAsksForTheSettings() {
        val app = RuntimeEnvironment.getApplication()
        val caller = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val answers = mutableListOf<Boolean>()
        val listener = object : StateListener {
            override fun onStateChanged(curState: Boolean) { answers += curState }
        }
        val permission = Manifest.permission.READ_PHONE_STATE
        // open passes the dialog message, an empty string and the listener. Each call consumes one
        // started intent from the caller.
        fun open(): CheckPermissionActivity {
            CheckPermissionActivity.launch(caller, permission, "Allow phone access in Settings", "", listener)
            return Robolectric.buildActivity(CheckPermissionActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        }
        shadowOf(app).grantPermissions(permission)
        // With the permission granted, the activity is already finishing after setup and the
        // listener has answered true.
        assertTrue(open().isFinishing)
        assertEquals(listOf(true), answers)

        shadowOf(app).denyPermissions(permission)
        val denied = open()
        // lastRequestedPermission gives the request code and permissions the activity asked with,
        // so the denial below reaches its own handler.
        val request = shadowOf(denied).lastRequestedPermission
        // Robolectric records the permission request but never answers it, so the denial is passed
        // to onRequestPermissionsResult directly.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The negative button quits: the listener then gets false and the activity finishes.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, false), answers)
        assertTrue(denied.isFinishing)
    }
}
