/*
 * One test checks that loading a module id absent from the asset map reports that id to the
 * load-error callback. The other lays out a shader view at a fixed 100×100 size and draws it onto
 * a Canvas subclass. That Canvas records whether any drawRect call carried a Paint with a shader.
 */
package com.oplus.pay.dynamic.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.heytap.nearx.dynamicui.internal.dynamicview.layout.selflayout.view.instance.RapidShaderView
import com.oplus.pay.dynamic.ui.api.DynamicUiHelper
import com.oplus.pay.dynamic.ui.api.model.DynamicParentLayout
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/**
 * DynamicUiHelper -> /Dynamic_ui_config/provider: a module id that the assets' luaxml_map.json doesn't name
 * reaches the load-error callback (the paster the map names: ResultMarketingTest); a layout's `shaderview`
 * paints its gradient.
 */
@RunWith(PayTestRunner::class)
class DynamicPasterTest {
    @Test
    fun aModuleTheMapDoesNotNameFailsToLoad() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var missing: String? = null
        // The assert follows this call directly, with no looper idling, so the error callback must
        // already have run by the time the call returns.
        DynamicUiHelper.startAsyncLoadByID(activity, "404", DynamicParentLayout.CONSTRAINT_LAYOUT_PARAMS, { _, _ -> },
            loadErrorCallbackFun = { missing = it }) { }
        assertEquals("404", missing)
    }

    @Test
    fun aShaderViewWithoutBackgroundPaintsItsShader() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // ShaderView is an inner class, so an enclosing RapidShaderView instance is needed to
        // create it.
        val shaderView = RapidShaderView().ShaderView(activity)
        shaderView.setShader(LinearGradient(0f, 0f, 100f, 0f, Color.RED, Color.BLUE, Shader.TileMode.CLAMP))
        val parent = FrameLayout(activity).apply { addView(shaderView, 100, 100) }
        // Measuring and laying out at exactly 100 gives the view a real size; with a zero size,
        // draw would have nothing to paint.
        val exactly = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY)
        parent.measure(exactly, exactly)
        parent.layout(0, 0, 100, 100)
        var shaded = false
        // No background is set, so a drawRect call whose Paint has a shader can only come from the
        // gradient.
        parent.draw(object : Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
                // Once any rect is drawn with a shader, the flag stays true for the rest of the
                // drawing.
                shaded = shaded || paint.shader != null
                super.drawRect(left, top, right, bottom, paint)
            }
        })
        assertTrue(shaded)
    }
}
