package com.oplus.pay.diff.enchance

import android.content.ContentValues
import android.net.Uri
import android.provider.Settings
import com.oplus.pay.test.PayTestRunner
import android.text.Spanned
import android.widget.TextView
import com.oplus.pay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * System Settings reads the "enhance service" switch from the app's PaySwitchProvider (from
 * the manifest) and turns it off and on again; the state lands in the settings store.
 */
@RunWith(PayTestRunner::class)
class PaySwitchProviderTest {

    private val uri = Uri.parse("content://com.oplus.pay.switches/switches")
    private val resolver get() = RuntimeEnvironment.getApplication().contentResolver

    private fun checked(): Int = resolver.query(uri, null, null, null, null)!!.use { c: android.database.Cursor ->
        assertEquals(1, c.getCount())
        c.moveToFirst()
        assertEquals("pay_enhance_service", c.getString(c.getColumnIndexOrThrow("key")))
        assertEquals("com.oplus.settings.category.ia.strengthen_service", c.getString(c.getColumnIndexOrThrow("category")))
        c.getInt(c.getColumnIndexOrThrow("checked"))
    }

    @Test
    fun switchIsOnUntilSetAndKeepsWhatSettingsSets() {
        // never set: the switch reads as on
        assertEquals(1, checked())
        val off = ContentValues().apply { put("checked", false) }
        assertEquals(1, resolver.update(uri, off, "pay_enhance_service", null))
        assertEquals(0, checked())
        assertEquals(0, Settings.Secure.getInt(resolver, "pay_enhance_service", -1))
        // another key changes nothing
        assertEquals(0, resolver.update(uri, ContentValues().apply { put("checked", true) }, "other", null))
        assertEquals(0, checked())
    }

    @Test
    fun storedOffIsReadBack() {
        Settings.Secure.putInt(resolver, "pay_enhance_service", 0)
        assertEquals(0, checked())
        Settings.Secure.putInt(resolver, "pay_enhance_service", 2)
        // any stored value other than 1 reads as off, only while h() has not cached a state
        assertEquals(0, checked())
    }

    @Test
    fun enhanceServiceScreenShowsTheTextWithItsPolicyLink() {
        val activity = Robolectric.buildActivity(PayEnhanceServiceActivity::class.java).setup().get()
        val content = activity.findViewById<TextView>(R.id.content)
        assertTrue(content.text.toString().startsWith("Enhanced service"))
        assertTrue((content.text as Spanned).getSpans(0, content.text.length, Any::class.java).isNotEmpty())
        assertTrue(content.movementMethod != null)
    }
}
