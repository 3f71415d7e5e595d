package com.oplus.pay.dynamic.ui

import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.oplus.pay.dynamic.ui.api.DynamicUiHelper
import com.oplus.pay.dynamic.ui.api.model.DynamicParentLayout
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import wrapper.ViewWrapper

/**
 * The result page's paster as PasterObserver asks for it: DynamicUiHelper -> /Dynamic_ui_config/provider
 * (DynamicProvider starts the engine) -> the module's layout named in assets' luaxml_map.json, built into
 * views; its Lua click script hands the action back.
 */
@RunWith(PayTestRunner::class)
class DynamicPasterTest {
    @Test
    fun pasterModuleBuildsItsLayoutAndTheLuaClickRaisesTheAction() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var wrapper: ViewWrapper? = null
        var action: String? = null
        var missing: String? = null
        DynamicUiHelper.startAsyncLoadByID(activity, "404", DynamicParentLayout.CONSTRAINT_LAYOUT_PARAMS, { _, _ -> },
            loadErrorCallbackFun = { missing = it }) { }
        assertEquals("404", missing)
        DynamicUiHelper.startAsyncLoadByID(activity, "1025", DynamicParentLayout.CONSTRAINT_LAYOUT_PARAMS,
            { _, w -> wrapper = w }, viewId = """{"popoverType":"1025"}""") { action = it }
        val end = System.currentTimeMillis() + 10_000
        while (wrapper == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
        val root = wrapper!!.view as RelativeLayout
        assertEquals("Paid", (root.getChildAt(0) as TextView).text.toString())
        assertNotNull((root.getChildAt(1) as ImageView).drawable)
        (root.getChildAt(2) as Button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("PasterClickListener", action)
    }
}
