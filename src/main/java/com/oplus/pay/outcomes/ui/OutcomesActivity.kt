/*
 * Shows the payment result page and controls how it closes, reporting the outcome and uploading
 * trace events on each way out. When the launching intent carries "open_channel_params", onCreate
 * parses them and registers seven lifecycle observers. Each observer gets a soft reference to this
 * activity and the parsed parameters, and three of them also get the view binding. The toolbar,
 * back press, back key, paste observer callback and system-dialog broadcasts for the home,
 * recent-apps and power-menu keys all end in exitWithResult, which passes the current click type
 * to the share view model and finishes. onResume and onPause keep a visibility flag and timestamps
 * that the broadcast receiver reads to decide whether a key press still belongs to this page.
 */
package com.oplus.pay.outcomes.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import outcomes.check.OutcomesActivityDuplicateChecker
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.StatusBarUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.outcomes.observer.BtnStatusObserver
import com.oplus.pay.outcomes.observer.FastPayObserver
import com.oplus.pay.outcomes.observer.MarketingObserver
import com.oplus.pay.outcomes.observer.OpenFingerPayObserver
import com.oplus.pay.outcomes.observer.PasterObserver
import com.oplus.pay.outcomes.observer.PayResultInfoObserver
import com.oplus.pay.outcomes.observer.RightInfoObserver
import com.oplus.pay.ui.BaseActivity
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.ui.binding.OutcomesFullActivityBinding
import app.widget.DebouncedClickListener
import app.widget2.TextRippleHelper
import app.analytics.OutcomesTraceParams
import app.analytics.PayTrackParams
import solvilin.SolviLinManager
import app.payment.result.BtnStatusViewModel
import app.payment.result.OutcomesShareViewModel
import java.lang.ref.SoftReference

/**
 * Every path that leaves the page goes through exitWithResult, so the share view model always gets
 * its notifyResult call before finish.
 */
class OutcomesActivity : BaseActivity() {

    companion object {
        private const val TAG = "OutcomesActivity"

        /**
         * The caller's bundle is copied into the intent's extras, so it must carry
         * "open_channel_params" and may carry "outcomes_prepay_response" for onCreate and
         * initObservers to read.
         */
        fun start(activity: Activity, bundle: Bundle) {
            val intent = Intent(activity, OutcomesActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }

    // 按键事件接收器
    private var keyEventReceiver: BroadcastReceiver? = null
    /**
     * Set to true in onResume and false in onPause. The receiver reads it to skip home-key
     * broadcasts while the page is in the background.
     */
    private var activityVisible = false
    // 暂停和恢复时间记录
    private var lastPauseTime: Long = 0L
    /**
     * Both timestamps start at 0, so before the first pause the gap since the last pause is the
     * full epoch time. That is far above the 300 ms window, so the receiver ignores a broadcast
     * that arrives before the first resume.
     */
    private var lastResumeTime: Long = 0L

    //定义视图模型
    private val shareViewModel: OutcomesShareViewModel? by lazy(LazyThreadSafetyMode.NONE) {
        // Created on first access and scoped to this activity by ViewModelProvider.
        // LazyThreadSafetyMode.NONE does no synchronization, so this property should only be read
        // on the main thread.
        ViewModelProvider(this)[OutcomesShareViewModel::class.java]
    }

    private val btnStatusViewModel: BtnStatusViewModel? by lazy(LazyThreadSafetyMode.NONE) {
        // Used only by the view-order menu button, for bill navigation and pre-pay outcome
        // reporting.
        ViewModelProvider(this)[BtnStatusViewModel::class.java]
    }



    /**
     * Assigned only inside onCreate when the params extra is present. onDestroy checks
     * isInitialized before reading it. logOnPause and logOnDestroy catch the exception that an
     * uninitialized read throws. The other readers run only after assignment.
     */
    private lateinit var outcomesParam: OutcomesParam

    /**
     * Stays null until initObservers parses the extra. The view-order click reads it later,
     * possibly after it has been set.
     */
    private var prePayResponse: OutcomesPrePayResponse? = null
    private lateinit var binding: OutcomesFullActivityBinding

    private var toolbar: COUIToolbar? = null

    /**
     * Records click type "1" on the view model, then leaves through reportBackAction with the
     * system back source.
     */
    override fun onBackPressed() {
        shareViewModel?.handleClick(outcomesParam, "1")
        reportBackAction("SYSTEM_BACK_PRESSED")
    }

    /**
     * 按下按键时调用
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // BACK is consumed by returning true and reported as a physical key. Every other key code
        // goes to the default handling.
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                shareViewModel?.handleClick(outcomesParam, "1")
                reportBackAction("PHYSICAL_BACK_KEY")
                true
            }

            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * 首次进入页面调用
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PayLogUtil.logInfoWithTag(TAG, "OutcomesActivity onCreate is doing")
        // 状态栏颜色
        StatusBarUtil.setStatusBarColor(this, R.color.opay_lib_ui_bg_window)
        // The binding is inflated and set as content before anything else, because the observers
        // and the animation below all hold references to its views.
        binding = OutcomesFullActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
        // If the extra is missing, no observer, animation or page-show report is set up. The page
        // then shows only the toolbar, and the key receiver is still registered.
        intent.getStringExtra("open_channel_params")?.let {
            // The non-null assertion throws if fromJson returns null, which ends onCreate before
            // any observer is added.
            val param = OutcomesParam.fromJson(it)!!
            outcomesParam = param
            OutcomesHelper.notifyCreateDone(param)
            // 注册开通指纹支付Observer
            registerFingerPayObserver()
            //支付结果动效渲染
            initPayResultAnimation()
            // 注册功能Observer
            registerFeatureObservers()
            // initData runs last. It adds the button and result-info observers after the feature
            // observers, and it parses the pre-pay response that those two observers need.
            initData()
        }
        // The receiver is registered whether or not the params were parsed, and only onDestroy
        // unregisters it.
        registerKeyEventReceiver()
    }

    override fun onResume() {
        super.onResume()
        // The flag and the timestamp are updated together, so the receiver's visibility check and
        // its time check agree.
        activityVisible = true
        lastResumeTime = System.currentTimeMillis()
        PayLogUtil.logDebugWithTag(TAG, "onResume: lastResumeTime=$lastResumeTime")
    }

    override fun onPause() {
        super.onPause()
        activityVisible = false
        // lastPauseTime is stored before logOnPause runs, because the pause trace reports this
        // exact value.
        lastPauseTime = System.currentTimeMillis()
        PayLogUtil.logDebugWithTag(TAG, "onPause: lastPauseTime=$lastPauseTime")
        // 记录页面暂停埋点
        logOnPause()
    }

    /**
     * The payOrder is cleared only when params were parsed. It is the same key the duplicate
     * checker was given for this order.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 记录页面销毁埋点
        logOnDestroy()
        // 取消注册KeyEventReceiver
        unregisterKeyEventReceiver()
        // 清理payOrder记录
        if (::outcomesParam.isInitialized) {
            OutcomesActivityDuplicateChecker.clearPayOrder(outcomesParam.payOrder)
            PayLogUtil.logDebugWithTag(TAG, "OutcomesActivity onDestroy, cleared payOrder: ${outcomesParam.payOrder}")
        }
    }

    /**
     * 销毁时记录埋点
     */
    private fun logOnDestroy() {
        // Every failure while building or uploading, including a read of uninitialized params, is
        // logged and swallowed, so destruction always continues.
        try {
            // 获取页面销毁时间
            val destroyTime = System.currentTimeMillis()
            PayLogUtil.logInfoWithTag(TAG, "logOnDestroyAction: onDestroy, destroyTime=$destroyTime")

            // 构建销毁埋点参数
            val bizExt = outcomesParam.bizExt

            // resultStatus falls back to "unknown" when the view model or its click type value is
            // null, so the event is uploaded with a placeholder instead of failing.
            AutoTrace.get().upload(
                OutcomesTraceParams.buildPayResultActivityOnDestroyParams(
                    countryCode = bizExt.countryCode,
                    source = bizExt.source,
                    order = bizExt.partnerOrder,
                    token = bizExt.processToken,
                    partnerId = bizExt.partnerCode,
                    channelId = outcomesParam.channelId,
                    payOrder = outcomesParam.payOrder,
                    resultStatus = shareViewModel?.getClickType()?.value ?: "unknown",
                    destroyTime = destroyTime.toString()
                )
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "logOnDestroyAction failed: ${e.message}")
        }
    }
    
    /**
     * 用户离开页面时记录埋点
     */
    private fun logOnPause() {
        // Runs on every pause, not only the final one, so one visit can upload several pause
        // events, each with its own lastPauseTime.
        try {
            PayLogUtil.logInfoWithTag(TAG, "logOnPauseAction: onPause")
            
            // 构建离开页面埋点参数
            val bizExt = outcomesParam.bizExt
            
            AutoTrace.get().upload(
                OutcomesTraceParams.buildPayResultActivityOnPauseParams(
                    countryCode = bizExt.countryCode,
                    source = bizExt.source,
                    order = bizExt.partnerOrder,
                    token = bizExt.processToken,
                    partnerId = bizExt.partnerCode,
                    channelId = outcomesParam.channelId,
                    payOrder = outcomesParam.payOrder,
                    resultStatus = shareViewModel?.getClickType()?.value ?: "unknown",
                    pauseTime = lastPauseTime.toString()
                )
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "logOnPauseAction failed: ${e.message}")
        }
    }

    /**
     * 通知当前状态后关闭页面
     */
    private fun exitWithResult() {
        // The click type is read at exit time, so it reflects the latest handleClick call, such as
        // the "1" set by back handling. A null value is passed through as is.
        shareViewModel?.notifyResult(shareViewModel?.getClickType()?.value, outcomesParam)
        finish()
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // The page-show report is keyed by the tag and this instance's hash code, so a recreated
        // activity counts as a separate page.
        val className = TAG
        val hashCode = hashCode()
        SolviLinManager.reportPageShow(className, hashCode)
        initObservers()
    }

    /**
     * 初始化observer
     */
    private fun initObservers() {
        // A missing extra is parsed as the empty string, so prePayResponse depends on how parse
        // handles empty input and may be null.
        prePayResponse = OutcomesPrePayResponse.parse(intent.getStringExtra("outcomes_prepay_response") ?: "")
        // BtnStatusObserver
        val pageRef = SoftReference<AppCompatActivity?>(this)
        // Both observers get the same binding, prePayResponse and params. Because they are added
        // after the feature observers, the lifecycle registry dispatches to them after those.
        lifecycle.addObserver(
            BtnStatusObserver(
                pageRef,
                binding,
                prePayResponse,
                outcomesParam
            )
        )
        // PayResultInfoObserver
        val pageRef2 = SoftReference<AppCompatActivity>(this)
        lifecycle.addObserver(
            PayResultInfoObserver(
                pageRef2,
                binding,
                prePayResponse,
                outcomesParam
            )
        )
    }


    /**
     * 注册功能Observer
     */
    private fun registerFeatureObservers() {
        // 注册PasterObserver
        lifecycle.addObserver(
            PasterObserver(
                SoftReference(this),
                outcomesParam,
                finishFunc = { exitWithResult() } // 退出回调
            )
        )

        // 注册MarketingObserver
        lifecycle.addObserver(
            MarketingObserver(
                SoftReference(this),
                SoftReference(binding.marketingContainer),
                outcomesParam
            ))

        // 注册FastPayObserver
        val fastPayObserver = FastPayObserver(
            SoftReference(this),
            outcomesParam
        )
        // FastPay and RightInfo observers are kept only as locals. After registration the
        // lifecycle's observer list is what keeps them reachable.
        lifecycle.addObserver(fastPayObserver)
        
        // 注册RightInfoObserver
        val rightInfoObserver = RightInfoObserver(
            SoftReference(this),
            binding,
            outcomesParam
        )
        lifecycle.addObserver(rightInfoObserver)
    }

    /**
     * 初始化界面
     */
    private fun initView() {
        // This runs before params are parsed. The toolbar's click listeners read outcomesParam
        // only when clicked, so they depend on onCreate having found the extra.
        toolbar = findViewById(R.id.opay_libui_toolbar)
        initToolbar()
    }

    /**
     * 初始化工具栏
     */
    private fun initToolbar() {
        toolbar?.apply {
            title = ""
            setIsTitleCenterStyle(false)
            navigationIcon = ContextCompat.getDrawable(this.context, R.drawable.coui_back_arrow)
            // The handler records click type "1", then calls exitWithResult, which already
            // finishes, and then calls finish again. Unlike the back paths, it uploads no trace
            // event.
            setNavigationOnClickListener(DebouncedClickListener(500L) {
                shareViewModel?.handleClick(outcomesParam, "1")
                exitWithResult()
                finish()
            })
            // The menu is cleared before inflating, because inflate appends items and a second run
            // would otherwise duplicate the view-order item.
            menu.clear()
            this@OutcomesActivity.menuInflater.inflate(R.menu.opay_ft_outcomes_menu_toolbar, menu)
            
            // 绑定viewOrder按钮
            bindViewOrderMenu()
        }
    }

    /**
     * 绑定查看订单菜单按钮
     */
    private fun bindViewOrderMenu() {
        // The button lives in the menu item's action view. If the item, its action view or the
        // TextView is missing, the chain yields null and no listener is attached.
        val menuItem = toolbar?.menu?.findItem(R.id.opay_ft_outcomes_menu_view_order)
        val actionView = menuItem?.actionView
        val btnViewOrder = actionView?.findViewById<TextView>(R.id.opay_ft_outcomes_tv_menu_view_order)
        btnViewOrder?.let { button ->
            TextRippleHelper.applyDefaultTextRipple(button)
            // Each click navigates to the bill detail first, then reports the pre-pay outcome with
            // whatever click type the share view model holds at that moment, which may be null.
            button.setOnClickListener { v ->
                // 点击查看订单按钮
                btnStatusViewModel?.navigateToBillDetail(this, outcomesParam)
                btnStatusViewModel?.reportPrePayOutcome(outcomesParam, prePayResponse, shareViewModel?.getClickType()?.value)
            }
        }
    }

    /**
     * Observing with this activity as owner removes the observer on destroy. The view model's
     * status pair triggers the animation only when both flags are exactly true, so null or false
     * in either slot does nothing.
     */
    private fun initPayResultAnimation() {
        // 支付结果动画
        shareViewModel?.getShareStatus()?.observe(this) { animationState ->
            if (animationState.first == true && animationState.second == true) {
                // The three containers move by the same offset and then animate the second
                // property from 0 to 1, so they keep their relative layout while moving.
                SpringAnimationHelper.springWithVelocity(binding.marketingContainer, 0f, -269f)
                SpringAnimationHelper.springWithVelocity(binding.activityContainer, 0f, -269f)
                SpringAnimationHelper.springWithVelocity(binding.vipInfoContainer.root, 0f, -269f)

                SpringAnimationHelper.springSingleProperty(binding.marketingContainer, 0f, 1f)
                SpringAnimationHelper.springSingleProperty(binding.activityContainer, 0f, 1f)
                SpringAnimationHelper.springSingleProperty(binding.vipInfoContainer.root, 0f, 1f)

                // 缩小并移动小图标
                SpringAnimationHelper.springTwoProperties(binding.paymentInfoContainer.praResult, 1f, 0.5f)
                // The result icon scales from 1 to 0.5 and moves by its own offset. The state text
                // and product rows use different offsets (-257, -260), so each view gets its own
                // end position.
                SpringAnimationHelper.springWithVelocity(binding.paymentInfoContainer.praResult, 0f, -147f)

                // 缩小并移动"已支付"文本
                SpringAnimationHelper.springTwoProperties(binding.paymentInfoContainer.tvResultState, 1f, 0.7f)
                SpringAnimationHelper.springWithVelocity(binding.paymentInfoContainer.tvResultState, 0f, -257f)

                // 移动其他信息
                SpringAnimationHelper.springWithVelocity(binding.paymentInfoContainer.llProductAmountInfo, 0f, -260f)
                SpringAnimationHelper.springWithVelocity(binding.paymentInfoContainer.layoutProductInfoInfo.root, 0f, -257f)
                SpringAnimationHelper.springWithVelocity(binding.paymentInfoContainer.llOrderDetails, 0f, -257f)
            }
        }
    }

    /**
     * 返回操作：退出页面并上报埋点
     */
    private fun reportBackAction(behaviourType: String) {
        // exitWithResult runs first, so finish is requested before the trace events are built. The
        // uploads that follow still run in this same call.
        exitWithResult()

        // 构建BizParams
        val bizExt = outcomesParam.bizExt
        // 上报返回行为埋点
        AutoTrace.get().let { trace ->
            val postPaymentParams = OutcomesTraceParams.buildPayResultDoneBtnParams(
                actionSource = behaviourType,
                countryCode = bizExt.countryCode,
                source = bizExt.source,
                order = bizExt.partnerOrder,
                token = bizExt.processToken,
                partnerId = bizExt.partnerCode
            )
            // The done-button event records where the exit came from, for example
            // "SYSTEM_BACK_PRESSED" or "PHYSICAL_BACK_KEY". The second upload sends the same
            // source as keyType, along with the pay scene and the screen type.
            trace.upload(postPaymentParams)
        }
        
        // 上报分析事件
        AutoTrace.get().upload(
            PayTrackParams.buildPayResultBackEvent(
                token = outcomesParam.bizExt.processToken,
                order = outcomesParam.bizExt.partnerOrder,
                appVersion = BizHelper.getAppPayScene(),
                screenType = outcomesParam.bizExt.screenType,
                keyType = behaviourType
            )
        )
    }

    /**
     * 注册按键事件接收器
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private fun registerKeyEventReceiver() {
        keyEventReceiver = object : BroadcastReceiver() {
            // Every broadcast is logged first. Nothing else happens once the activity is finishing
            // or destroyed, so a late broadcast cannot start a second exit.
            override fun onReceive(context: Context?, intent: Intent?) {
                PayLogUtil.logDebugWithTag(
                    TAG,
                    "registerKeyEventReceiver  onReceive is doing1 isActivityVisible=$activityVisible isFinishing=$isFinishing isDestroyed=$isDestroyed"
                )

                // 检查Activity的状态
                if (isFinishing || isDestroyed) {
                    return
                }

                when (intent?.action) {
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS -> {
                        // The "reason" extra tells the home, recent-apps and power-menu sources
                        // apart. Any other reason, or none, falls through the when without action.
                        val reason = intent.getStringExtra("reason")
                        PayLogUtil.logDebugWithTag(
                            TAG,
                            "registerKeyEventReceiver  onReceive reason=$reason"
                        )

                        when (reason) {
                            "homekey" -> {
                                // HOME键处理 - 只有在Activity可见时才处理
                                if (activityVisible) {
                                    handleKeyAction("HOME_KEY")
                                }
                            }
                            "recentapps" -> {
                                // 多任务键处理，带时间判断
                                val currentTime = System.currentTimeMillis()
                                // Worked example: the page pauses at t=1000. A broadcast at t=1200
                                // gives a gap of 200 ms, which is under 300, so it is handled as
                                // MENU_KEY. A broadcast at t=1400 gives 400 ms and is skipped.
                                // While the page is visible, it is handled whatever the gap.
                                val timeSinceLastPause = currentTime - lastPauseTime
                                val timeSinceLastResume = currentTime - lastResumeTime

                                PayLogUtil.logDebugWithTag(
                                    TAG,
                                    "recent/menu key: timeSinceLastPause=$timeSinceLastPause, " +
                                    "timeSinceLastResume=$timeSinceLastResume, " +
                                    "isActivityVisible=$activityVisible"
                                )

                                // 再次检查Activity状态
                                if (isFinishing || isDestroyed) {
                                    PayLogUtil.logDebugWithTag(
                                        TAG,
                                        "recent/menu key: Activity finishing/destroyed, skipping key action"
                                    )
                                    return
                                }

                                // 如果Activity不可见且距上次暂停已达300ms，忽略
                                if (!activityVisible && timeSinceLastPause >= 300) {
                                    PayLogUtil.logDebugWithTag(
                                        TAG,
                                        "recent/menu key: Activity not visible for too long, skipping key action"
                                    )
                                    return
                                }

                                PayLogUtil.logDebugWithTag(
                                    TAG,
                                    "recent/menu key: handling key action"
                                )
                                // The recent-apps and power-menu paths both report "MENU_KEY", so
                                // trace data cannot tell those two sources apart.
                                handleKeyAction("MENU_KEY")
                            }
                            "globalactions" -> {
                                // 电源菜单键处理，带时间判断
                                val currentTime = System.currentTimeMillis()
                                // This uses the same 300 ms rule as the recent-apps branch.
                                // timeSinceLastResume is only logged and never affects the
                                // decision.
                                val timeSinceLastPause = currentTime - lastPauseTime
                                val timeSinceLastResume = currentTime - lastResumeTime

                                PayLogUtil.logDebugWithTag(
                                    TAG,
                                    "menu key: timeSinceLastPause=$timeSinceLastPause, " +
                                    "timeSinceLastResume=$timeSinceLastResume, " +
                                            "isActivityVisible=$activityVisible"
                                )

                                // 再次检查Activity状态
                                if (isFinishing || isDestroyed) {
                                    PayLogUtil.logDebugWithTag(
                                        TAG,
                                        "menu key: Activity finishing/destroyed, skipping key action"
                                    )
                                    return
                                }

                                // 如果Activity不可见且距上次暂停已达300ms，忽略
                                if (!activityVisible && timeSinceLastPause >= 300) {
                                    PayLogUtil.logDebugWithTag(
                                        TAG,
                                        "menu key: Activity not visible for too long, skipping key action"
                                    )
                                    return
                                }

                                PayLogUtil.logDebugWithTag(
                                    TAG,
                                    "menu key: handling key action"
                                )
                                handleKeyAction("MENU_KEY")
                            }
                        }
                    }
                }
            }
        }

        // Only ACTION_CLOSE_SYSTEM_DIALOGS is matched, so this receiver sees only the system's
        // dialog-closing broadcasts.
        val intentFilter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out of this receiver on the
            // versions that take the flag.
            registerReceiver(keyEventReceiver, intentFilter, RECEIVER_NOT_EXPORTED)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(keyEventReceiver, intentFilter, RECEIVER_NOT_EXPORTED)
        } else {
            // Below API 26 the three-argument overload is not used, and the lint suppression on
            // this method covers this flagless call.
            registerReceiver(keyEventReceiver, intentFilter)
        }
    }

    /**
     * 取消注册按键事件接收器
     */
    private fun unregisterKeyEventReceiver() {
        keyEventReceiver?.let {
            try {
                // Exceptions from unregisterReceiver are logged rather than thrown, so onDestroy
                // still finishes.
                unregisterReceiver(it)
            } catch (e: Exception) {
                PayLogUtil.logErrorWithTag(TAG, "unregisterKeyEventReceiver error: ${e.message}")
            }
            // Clearing the field makes a second call do nothing.
            keyEventReceiver = null
        }
    }

    /**
     * 处理按键动作
     */
    private fun handleKeyAction(actionType: String) {
        // Exits first and then uploads the done-button event with the key source, like
        // reportBackAction but without the extra back event.
        PayLogUtil.logDebugWithTag(TAG, "registerKeyEventReceiver  handleKeyAction actionType=$actionType")
        exitWithResult()
        //log行为埋点
        val bizExt = outcomesParam.bizExt
        AutoTrace.get().upload(
            OutcomesTraceParams.buildPayResultDoneBtnParams(
                actionSource = actionType,
                countryCode = bizExt.countryCode,
                source = bizExt.source,
                order = bizExt.partnerOrder,
                token = bizExt.processToken,
                partnerId = bizExt.partnerCode
            )
        )
    }
    /**
     * 注册FingerPayObserver（开通指纹）
     */
    private fun registerFingerPayObserver() {
        // This observer is registered before the animation and the feature observers, so it is
        // first in the lifecycle's dispatch order for forward events.
        lifecycle.addObserver(
            OpenFingerPayObserver(
                SoftReference(this),
                outcomesParam
            )
        )
    }
}
