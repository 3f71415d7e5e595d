/*
 * Shows the enhance-service description screen: onCreate inflates the layout, then sets up the
 * toolbar and the linked description text, both of which look up views in that layout. Each method
 * first offers its call to PatchProxy with the shared changeQuickRedirect; when the proxy reports
 * the call as supported, the method returns without running its own body.
 */
package com.oplus.pay.diff.enchance

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.widget.DebouncedClickListener
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R
import com.oplus.pay.settings.PaySettingsFacade
import com.oplus.pay.ui.BaseActivity
import span.LinkMovementHolder
import garneren.LinkSpanBuilder

public class PayEnhanceServiceActivity : BaseActivity() {
    public companion object {
        @JvmField
        public var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(savedInstanceState),
                this,
                changeQuickRedirect,
                false,
                5295,
                arrayOf<Class<*>>(Bundle::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.onCreate(savedInstanceState)
        // setContentView has to run before initTitle and setSpanText, since both rely on
        // findViewById against this layout.
        setContentView(R.layout.opay_ft_pay_diff_activity_enhance_service)
        initTitle()
        setSpanText()
    }

    private fun initTitle() {
        if (PatchProxy.proxy(
                arrayOfNulls(0),
                this,
                changeQuickRedirect,
                false,
                5296,
                arrayOf(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            title = getString(R.string.app_name)
            setDisplayHomeAsUpEnabled(true)
        }
        // The navigation (up) button closes this screen through a click listener built with a 500
        // ms interval.
        toolbar.setNavigationOnClickListener(DebouncedClickListener(500L) {
            finish()
        })
    }

    private fun setSpanText() {
        if (PatchProxy.proxy(
                arrayOfNulls(0),
                this,
                changeQuickRedirect,
                false,
                5297,
                arrayOf(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        val view = findViewById<TextView>(R.id.content)
        // Builds the description from the two string resources; the lambda runs when the link part
        // is tapped and opens the enhance-service privacy policy bundled in the app's assets.
        val clickSpan = LinkSpanBuilder
            .createLinkText(
                this,
                R.string.pay_privacy_term,
                R.string.pay_enhance_service_detail_content
            ) {
                PaySettingsFacade.openWebPage(
                    this,
                    "file:///android_asset/web/privacy_policy_enhance_service.html",
                    "",
                    true
                )
            }
        view.text = clickSpan
        // A TextView only forwards taps to clickable spans when it has a link-aware movement
        // method, so the link stays inert without this.
        val movementMethod = LinkMovementHolder.movementMethod
        view.movementMethod = movementMethod
    }
}
