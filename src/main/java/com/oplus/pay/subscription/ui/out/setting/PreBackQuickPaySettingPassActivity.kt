/*
 * Shows the quick-pay password settings screen, with one entry for changing the payment password
 * and one for resetting it. onCreate reads the setting extra from the intent and builds the
 * observer from it, the settings view model and the process token. It then wires the views and
 * registers the observer on the lifecycle. Each click passes the extra's fields to the observer
 * and then starts or cancels the settings view model's process with the token. Every method and
 * lazy initializer first asks PatchProxy and, when the proxy reports support, skips its own body.
 */
package com.oplus.pay.subscription.ui.out.setting

import android.os.Bundle
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.widget.DebouncedClickListener
import com.coui.appcompat.toolbar.COUIToolbar
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.R
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.ui.out.observer.PreBackSettingQuickPayObserver
import com.oplus.pay.subscription.ui.out.viewmodel.PreBackSettingQuickPayViewModel
import com.oplus.pay.subscription.viewmodel.QuickPaySettingViewModel
import com.oplus.pay.ui.BaseActivity
import java.lang.ref.SoftReference

class PreBackQuickPaySettingPassActivity : BaseActivity() {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Null when the intent lacks the extra or holds another type; both click handlers then return
     * without acting.
     */
    private var settingExtra: QuickPaySettingSubscriptionExtra? = null
    /**
     * Created in onCreate before initViews, so the click handlers can reach it. It is also added
     * as a lifecycle observer.
     */
    private var observer: PreBackSettingQuickPayObserver? = null

    /**
     * 分享的VM
     */
    private val settingInfoShareViewModel: QuickPaySettingViewModel by lazy {
        val args: Array<Any?> = arrayOfNulls(0)
        val paramsTypes: Array<Class<*>> = arrayOf()
        val proxy: PatchProxyResult = PatchProxy.proxy(
            args,
            this,
            changeQuickRedirect,
            false,
            13424,
            paramsTypes,
            QuickPaySettingViewModel::class.java
        )
        // A supported proxy result is used as the view model. Otherwise ViewModelProvider gives
        // the instance scoped to this activity, and lazy caches it for later reads. Only finish
        // reads it.
        if (proxy.isSupported) {
            return@lazy proxy.result as QuickPaySettingViewModel
        }
        ViewModelProvider(this)[QuickPaySettingViewModel::class.java]
    }

    /**
     * 设置VM
     */
    private val settingViewModel: PreBackSettingQuickPayViewModel by lazy {
        val args: Array<Any?> = arrayOfNulls(0)
        val paramsTypes: Array<Class<*>> = arrayOf()
        val proxy: PatchProxyResult = PatchProxy.proxy(
            args,
            this,
            changeQuickRedirect,
            false,
            13426,
            paramsTypes,
            PreBackSettingQuickPayViewModel::class.java
        )
        // Same pattern as above. This view model is passed to the observer and receives the start
        // and cancel calls from the two entries.
        if (proxy.isSupported) {
            return@lazy proxy.result as PreBackSettingQuickPayViewModel
        }
        ViewModelProvider(this)[PreBackSettingQuickPayViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val args: Array<Any?> = arrayOf(savedInstanceState)
        val paramsTypes: Array<Class<*>> = arrayOf(Bundle::class.java)
        val proxy: PatchProxyResult = PatchProxy.proxy(
            args,
            this,
            changeQuickRedirect,
            false,
            13413,
            paramsTypes,
            Void.TYPE
        )
        // Returning here also skips super.onCreate and all setup below.
        if (proxy.isSupported) {
            return
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_ft_pay_subscription_activity_quick_pay_password)
        // The as? cast yields null instead of throwing when the serialized value has another type.
        settingExtra =
            intent?.getSerializableExtra("extra_quick_pay_setting_params")
                    as? QuickPaySettingSubscriptionExtra
        observer =
            PreBackSettingQuickPayObserver(SoftReference(this), settingViewModel, settingExtra?.bizExt?.processToken ?: "")
        initViews()
        // Registered after initViews. The click listeners only read the observer when tapped, so
        // they do not depend on this order.
        observer?.let {
            lifecycle.addObserver(it)
        }
    }

    private fun initViews() {
        val args: Array<Any?> = arrayOfNulls(0)
        val paramsTypes: Array<Class<*>> = arrayOf()
        val proxy: PatchProxyResult = PatchProxy.proxy(
            args,
            this,
            changeQuickRedirect,
            false,
            13414,
            paramsTypes,
            Void.TYPE
        )
        if (proxy.isSupported) {
            return
        }
        initToolbar()
        val updateLayout = findViewById<LinearLayout>(R.id.update_password_layout)
        val forgetLayout = findViewById<LinearLayout>(R.id.forget_password_layout)
        updateLayout?.setOnClickListener(DebouncedClickListener(2000L) {
            // Both handlers need bizExt to build QuickPaySubscriptionExtra, so without it the tap
            // does nothing. The other fields fall back to empty strings.
            val bizExt: BizExt = settingExtra?.bizExt ?: return@DebouncedClickListener
            observer?.startModifyPaymentPass(this, this, settingExtra?.bizExt?.processToken?:"", settingExtra?.token?:"", settingExtra?.bizExt?.countryCode?:"", settingExtra?.bizExt?.pkgNameByBusiness?:"", QuickPaySubscriptionExtra(bizExt,settingExtra?.token,settingExtra?.kbPartnerCode))
            // The change entry starts the process with the token after the observer call. The
            // reset entry below cancels it instead.
            settingViewModel.startProcess(settingExtra?.token?:"")
        })
        forgetLayout?.setOnClickListener(DebouncedClickListener(2000L) {
            val bizExt: BizExt = settingExtra?.bizExt ?: return@DebouncedClickListener
            observer?.startResetPaymentPass(this, this, settingExtra?.bizExt?.processToken?:"", settingExtra?.token?:"", settingExtra?.bizExt?.countryCode?:"", settingExtra?.bizExt?.pkgNameByBusiness?:"", QuickPaySubscriptionExtra(bizExt,settingExtra?.token,settingExtra?.kbPartnerCode))
            // Unlike the change entry, this cancels the process for the same token.
            settingViewModel.cancelProcess(settingExtra?.token?:"")
        })
    }

    private fun initToolbar() {
        val args: Array<Any?> = arrayOfNulls(0)
        val paramsTypes: Array<Class<*>> = arrayOf()
        val proxy: PatchProxyResult = PatchProxy.proxy(
            args,
            this,
            changeQuickRedirect,
            false,
            13415,
            paramsTypes,
            Void.TYPE
        )
        if (proxy.isSupported) {
            return
        }
        // A missing toolbar view is skipped by the safe call, leaving the title and navigation
        // unset.
        findViewById<COUIToolbar>(R.id.opay_libui_toolbar)?.apply {
            title = getString(R.string.opay_paysub_quick_pay_password)
            setIsTitleCenterStyle(false)
            // Clears any menu items so only the title and back arrow remain.
            menu.clear()
            navigationIcon = ContextCompat.getDrawable(this@PreBackQuickPaySettingPassActivity, R.drawable.coui_back_arrow)
            // Going back runs this activity's finish override, so it takes the same path as any
            // other finish call.
            setNavigationOnClickListener(DebouncedClickListener(500L) {
                finish()
            })
        }
    }

    override fun finish() {
        val args: Array<Any?> = arrayOfNulls(0)
        val paramsTypes: Array<Class<*>> = arrayOf()
        val proxy: PatchProxyResult = PatchProxy.proxy(
            args,
            this,
            changeQuickRedirect,
            false,
            13416,
            paramsTypes,
            Void.TYPE
        )
        if (proxy.isSupported) {
            return
        }
        // The parent finish runs first. Then the shared view model's loading flag is set to true,
        // and the close slide animation replaces the default exit transition.
        super.finish()
        settingInfoShareViewModel.loading.value = true
        overridePendingTransition(R.anim.coui_close_slide_enter, R.anim.coui_close_slide_exit)
    }
}
