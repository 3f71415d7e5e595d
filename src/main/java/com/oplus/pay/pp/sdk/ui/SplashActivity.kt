/*
 * Shows the payment splash screen and hands the incoming payment request to lifecycle observers
 * that drive the rest of the flow. onCreate clears a stored trace id, lays out a full-screen view,
 * records a start time, builds and registers the observers, and then has the init observer parse
 * the request. The observers share soft references to this activity and its icon view, and the
 * init observer is given the other observers and both view models. Because the init observer
 * copies the icon and start time, setup must run after both are set.
 */
package com.oplus.pay.pp.sdk.ui

import android.os.Bundle
import android.widget.ImageView
import androidx.activity.viewModels
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.cta.StatementObserver
import com.oplus.pay.pp.sdk.model.PayParameters
import com.oplus.pay.pp.sdk.ui.observer.InitObserver
import com.oplus.pay.pp.sdk.ui.observer.MonitorObserver
import com.oplus.pay.pp.sdk.ui.observer.PreLoadObserver
import com.oplus.pay.pp.sdk.ui.observer.TimerObserver
import com.oplus.pay.pp.sdk.viewmodel.PayViewModel
import com.oplus.pay.pp.sdk.viewmodel.SplashViewModel
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.web.usecase.WebViewProcessConfigurator
import com.ixtavio.process.bridge.annotation.BridgeMethod
import java.lang.ref.SoftReference
import up.TradeTraceIdHelper

class SplashActivity : BaseActivity() {

    companion object

    private var icon: ImageView? = null
    private var startTime: Long = 0L

    private var initObserver: InitObserver? = null
    private var payParameters: PayParameters? = null

    private val splashViewModel: SplashViewModel by viewModels()
    private val paymentViewModel: PayViewModel by viewModels()

    private val timerObserver = TimerObserver()
    /**
     * Built while the activity is constructed, before onCreate, since it takes the activity's
     * result registry directly.
     */
    private val statementObserver = StatementObserver(activityResultRegistry, SoftReference(this@SplashActivity))
    /**
     * Built on first use in setupObservers, after initView has run. The start time is passed as a function
     * reference so it is read when called, not copied now.
     */
    private val preLoadObserver by lazy { PreLoadObserver(
        activityRef = SoftReference(this@SplashActivity),
        icon = SoftReference(icon),
        startTimeProvider = ::timeProvider
    ) }

    private fun setupObservers() {
        // Receives startTime as a copied value and the icon as it is now, so this must run after
        // initView and the startTime assignment, or it would see 0 and null.
        initObserver = InitObserver(
            activityRef = SoftReference(this@SplashActivity),
            imageViewRef = SoftReference(icon),
            intent = intent,
            startTimeMillis = startTime,
            payParameters = payParameters,
            timerObserver = timerObserver,
            statementObserver = statementObserver,
            preLoadObserver = preLoadObserver,
            splashViewModel = splashViewModel,
            statusCallback = paymentViewModel,
            pageName = getInstanceKey()
        )
        // Registered before the init observer that holds them.
        lifecycle.addObserver(timerObserver)
        lifecycle.addObserver(statementObserver)
        lifecycle.addObserver(preLoadObserver)
        initObserver?.let { lifecycle.addObserver(it) }
        lifecycle.addObserver(
            MonitorObserver(
                activityRef = SoftReference(this@SplashActivity),
                payParameters = payParameters,
                timestamp = startTime
            )
        )
    }

    /**
     * Read on each call, so the preload observer sees startTime even after it changes.
     */
    private fun timeProvider(): Long = startTime

    private fun initView() {
        hideSystemBars()
        // An enter animation of 0 means no animation for this screen, and the exit uses the given
        // pop animation.
        overridePendingTransition(
            0,
            R.anim.nav_default_pop_enter_anim
        )
        window.setWindowAnimations(0)
        setContentView(R.layout.opay_ft_pp_sdk_activity_splash)
        // Becomes null if the layout has no view with this id, and the soft references would then
        // hold null.
        icon = findViewById(R.id.id_icon_home)
    }

    /**
     * Logs the current process name.
     */
    private fun logProcessName() {
        PayLogUtil.logDebugWithTag(
            "SplashActivity",
            "#ProcessName:" + WebViewProcessConfigurator.getProcessName(applicationContext)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs first, before any logging or setup for the new payment.
        TradeTraceIdHelper.removeTraceIdFromMmkv()

        PayLogUtil.logInfoWithTag("SplashActivity", "SplashActivity onCreate - Payment process starting")

        initView()
        // Set after the layout is inflated, so layout time is not counted.
        startTime = System.currentTimeMillis()

        setupObservers()
        // Called only after all observers are registered, so any lifecycle events they react to
        // are already hooked up.
        initObserver?.parsePayRequest(this@SplashActivity)

        logProcessName()

        PayLogUtil.logInfoWithTag("SplashActivity", "SplashActivity onCreate completed")
    }

    override fun onDestroy() {
        super.onDestroy()
        PayLogUtil.logInfoWithTag("SplashActivity", "SplashActivity onDestroy")
    }

    /**
     * Returns false on every call.
     */
    override fun canChangeOrientation(): Boolean {
        return false
    }

    @BridgeMethod
    fun bridgeStub() {
        // Intentionally empty.
    }
}
