package com.oplus.pay.dynamic.ui

import androidx.activity.ComponentActivity
import com.oplus.pay.dynamic.ui.api.DynamicUiHelper
import com.oplus.pay.dynamic.ui.api.model.DynamicParentLayout
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/**
 * DynamicUiHelper -> /Dynamic_ui_config/provider: a module id that the assets' luaxml_map.json doesn't name
 * reaches the load-error callback (the paster the map names: ResultMarketingTest).
 */
@RunWith(PayTestRunner::class)
class DynamicPasterTest {
    @Test
    fun aModuleTheMapDoesNotNameFailsToLoad() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var missing: String? = null
        DynamicUiHelper.startAsyncLoadByID(activity, "404", DynamicParentLayout.CONSTRAINT_LAYOUT_PARAMS, { _, _ -> },
            loadErrorCallbackFun = { missing = it }) { }
        assertEquals("404", missing)
    }
}
