/*
 * Hosts the payment checkout screen. It parses the serialized PayRequest from the launch intent
 * and routes it to one of three flows: recharge, direct pay, or a channel-list checkout. It
 * finishes itself for recharge, for direct pay, and for channel pay outside the CN country code.
 * The channel-list checkout appears in one of two forms: as a panel fragment tagged
 * "Flat_Fragment" that wraps AdaptableTradeCenterFragment, or, on landscape-capable devices held
 * in landscape, as AcrossTradeCenterFragment in the navigation host with the container shown
 * behind it. Rotation changes, onResume and a local channel broadcast switch between the two forms
 * by hiding, removing, re-showing or recreating the panel and by navigating. mStateEnable tracks
 * whether fragment state is saved and gates those transactions, while each route and orientation
 * choice is reported through TradeReportViewModel and trace uploads.
 */
package com.oplus.pay.trade.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Surface
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.coui.appcompat.panel.COUIPanelFragment
import com.coui.appcompat.panel.d_2
import com.coui.appcompat.panel.e_2
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.receiver.RecentlyReceiver
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.channel.model.response.V2PayTypesAggregate
import com.oplus.pay.marketing.model.response.CashierFooterInfo
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.observer.QuickPayConfigCacheObserver
import com.oplus.pay.trade.ui.across.AcrossTradeCenterFragment
import com.oplus.pay.trade.ui.half.AdaptableTradeCenterFragment
import com.oplus.pay.trade.usecase.CalculateUseCase
import com.oplus.pay.trade.utils.RecentlyReceiverHelper
import com.oplus.pay.trade.utils.TimeTagUtil
import com.oplus.pay.trade.viewmodel.ContainerViewModel
import com.oplus.pay.trade.viewmodel.TradeReportViewModel
import com.oplus.pay.ui.BaseActivity
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.analytics.TradeTrackEvents
import app.binding.TradeCenterActivityBinding
import app.log.logEvent
import app.log.logOperation
import pay.facade.TradeFacade
import java.lang.ref.SoftReference
import java.math.BigDecimal
import java.util.LinkedHashMap
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject

/**
 * Routed under "/TradeCenter/main"; callers pass the payRequest JSON plus optional startTime,
 * enableScreenAdjust, isFastPay and pre_param_* extras, all read from the intent below.
 */
@Route(path = "/TradeCenter/main")
class TradeCenterActivity : BaseActivity() {
    /**
     * Assigned only in initPayData from the intent JSON; nearly every other method reads it, so
     * nothing that touches it may run before initPayData in onCreate.
     */
    private lateinit var payReq: PayRequest
    private lateinit var binding: TradeCenterActivityBinding
    /**
     * Obtained from RecentlyReceiverHelper in onCreate after payReq exists, and passed to
     * unregisterReceiver in onDestroy.
     */
    private lateinit var mReceiver: RecentlyReceiver
    private lateinit var navController: NavController // Jetpack Navigation 控制器
    /**
     * Holds the most recent panel created by showPanelFragment, even when its delayed show is
     * skipped; hideSoftInput takes its window token, and it stays null until the first panel is
     * built.
     */
    private var panelFragment: e_2? = null // 弹窗样式 DialogFragment
    /**
     * Raw intent string; orientation choices only compare it with BizResultType.N.value, so null
     * or any other value takes the non-N branches.
     */
    private var enableScreenAdjust: String? = null
    /**
     * Set true in onStart, false in onStop and onSaveInstanceState, and recomputed from
     * isStateSaved in dismissFlatFragmentIfAcross; dialog removals, re-shows and navigation check
     * it first.
     */
    private var mStateEnable = true // 当前状态是否可以展示弹窗
    /**
     * fragmentName and orientationMode are set together by reportFragmentTrace and reused by every
     * later uploadOrientationTrace, which sends "" while they are still null.
     */
    private var fragmentName: String? = null
    private var orientationMode: String? = null
    /**
     * Kept so the same instance can be unregistered, then reset to null so a second unregister
     * does nothing.
     */
    private var channelReceiver: BroadcastReceiver? = null

    /**
     * Reporting view model; its buildRequestParams output is the base of every logEvent map in
     * this class.
     */
    private val tradeViewModel: TradeReportViewModel by viewModels()

    /**
     * Lazy with no locking, which holds because it is only touched from onConfigurationChanged on
     * the main thread.
     */
    private val containerViewModel: ContainerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this)[ContainerViewModel::class.java]
    }

    /**
     * 分发支付类型：
     * - 充值直跳
     * - 直付直跳
     * - 大聚合跳转渠道列表
     */
    private fun dispatchPayType(payReq: PayRequest) {
        // Copies every launch extra so the channel-list fragment also receives the pre_param_*
        // values, not just the payRequest.
        val bundle = Bundle().apply {
            intent?.extras?.let { putAll(it) }
        }
        val intentExtrasKeys =
            intent?.extras?.keySet()?.joinToString() // 记录 intent extras 中的 keys
        PayLogUtil.logInfoWithTag(
            Tag,
            "dispatchPayType: intent.extras keys = $intentExtrasKeys"
        )
        // Read here only for logging; calculateIsShowInMaxHeight reads the same extra again when a
        // panel is built.
        val preloadedPayTypes =
            intent?.extras?.getParcelable<V2PayTypesAggregate>("pre_param_pay_type_list")
        PayLogUtil.logInfoWithTag(
            Tag,
            "dispatchPayType: preloadedPayTypes from intent = $preloadedPayTypes"
        )
        PayLogUtil.logInfoWithTag(
            Tag,
            "dispatchPayType: bundle keys = ${bundle.keySet()?.joinToString()}"
        )
        // Stays empty when extraInfo is null, empty or not valid JSON, so those three cases route
        // identically to a JSON without the scene key.
        var channelSpecialActionScene = ""
        if (!payReq.extraInfo.isNullOrEmpty()) {
            channelSpecialActionScene = try {
                val extra = JSONObject(payReq.extraInfo)
                extra.optString("supply_recharge_scene_key", "")
            } catch (throwable: Throwable) {
                PayLogUtil.logErrorWithTag(
                    Tag,
                    "extraInfo json optString crash"
                )
                ""
            }
        }
        // First serialization; the channel branch overwrites this key after changing payReq so the
        // fragment sees the new flag.
        bundle.putString("/TradeCenter/payRequest", payReq.toJsonString())
        // Example: isRecharge=true, no mAutoOrderChannel, extraInfo
        // {"supply_recharge_scene_key":"x"} gives a non-empty scene, so this test fails, the
        // direct test fails too, and the request lands in the channel list as "CHANNELPAY". Any
        // non-empty mAutoOrderChannel yields "DIRECT" whether or not it is a recharge.
        val jumpResultType = if (payReq.isRecharge
            && payReq.mAutoOrderChannel.isNullOrEmpty()
            && channelSpecialActionScene.isEmpty()
        ) {
            PayLogUtil.logInfoWithTag(Tag, "dispatchPayType jumpToRechargeAmountUI")
            // 充值
            jumpToRechargeAmountUI(payReq)
            "RECHARGE"
        } else {
            // 直付
            if (!payReq.mAutoOrderChannel.isNullOrEmpty()) {
                PayLogUtil.logInfoWithTag(Tag, "dispatchPayType jumpToDirectPay")
                jumpToDirectPay(payReq)
                "DIRECT"
            } else {
                PayLogUtil.logInfoWithTag(Tag, "dispatchPayType jumpToChannelPay")
                // Must be set before the reserialization on the next line, otherwise the bundle
                // would still carry the flagless JSON from earlier.
                payReq.isChannelPayTradeCenter = BizResultType.Y.value
                bundle.putString("/TradeCenter/payRequest", payReq.toJsonString())
                jumpToChannelPay(payReq, bundle) // 渠道列表
                "CHANNELPAY"
            }
        }
        // 埋点上报 - 分发结果
        tradeViewModel.reportTradeCenterDispatchPaytype(
            payReq,
            BizNode.TRANSACTION_CONFIRMATION.value,
            TransactionConfirmationStatusCodes.CODE_02_000_0000.statusCode,
            BizResult.SUCCESS.value,
            jumpResultType
        )
    }

    /**
     * 上报Fragment启动trace
     */
    private fun reportFragmentTrace(fragmentName: String, orientationMode: String) {
        // Remembered so later rotation traces in uploadOrientationTrace carry the same fragment
        // name and mode as this initial report.
        this.fragmentName = fragmentName
        this.orientationMode = orientationMode
        // 上报Fragment启动trace
        tradeViewModel.reportScreenAdjustInitDirection(
            payReq,
            fragmentName,
            orientationMode,
            enableScreenAdjust,
            BizNode.TRANSACTION_CONFIRMATION.value,
            TransactionConfirmationStatusCodes.CODE_02_000_0000.statusCode,
            BizResult.SUCCESS.value
        )
    }

    /**
     * 上传方向traceId (uploadOrientationTrace)
     *
     * 上传屏幕方向变化相关的Trace
     *
     * @param scene 上报场景标识
     * @param orientationTraceId 方向traceId
     */
    private fun uploadOrientationTrace(scene: String, orientationTraceId: String) {
        // Null partner order, prePayToken, enableScreenAdjust and remembered names are sent as "",
        // and landscape support is sent as "true" or "false".
        AutoTrace.get().upload(
            TradeTrackEvents.buildScreenAdjustRotationParams(
                payReq.mPartnerId,
                payReq.mPartnerOrder ?: "",
                payReq.prePayToken ?: "",
                payReq.processToken,
                DeviceInfoHelper.isLandscapeSupported(AppContext.getAppContext()).toString(),
                enableScreenAdjust ?: "",
                fragmentName ?: "",
                scene,
                orientationMode ?: "",
                orientationTraceId
            )
        )
    }

    /**
     * 确定横屏模式下的屏幕方向策略
     */
    private fun getScreenOrientation(): Int {
        // 获取当前设备的旋转角度 (0, 90, 180, 270)
        val rotation = windowManager.defaultDisplay.rotation
        // Maps rotation to a requested orientation: 90 gives LANDSCAPE, 180 gives USER, 270 gives
        // REVERSE_LANDSCAPE, and 0 or anything else gives LANDSCAPE, so a device at rotation 0
        // still asks for landscape.
        return when (rotation) {
            Surface.ROTATION_90 -> {
                PayLogUtil.logDebugWithTag(
                    Tag,
                    "Current rotation: 90°, setting SCREEN_ORIENTATION_LANDSCAPE"
                )
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            Surface.ROTATION_180 -> {
                PayLogUtil.logDebugWithTag(
                    Tag,
                    "Current rotation: 180°, setting SCREEN_ORIENTATION_USER"
                )
                ActivityInfo.SCREEN_ORIENTATION_USER
            }
            // 逆向横屏
            Surface.ROTATION_270 -> {
                PayLogUtil.logDebugWithTag(
                    Tag,
                    "Current rotation: 270°, setting SCREEN_ORIENTATION_REVERSE_LANDSCAPE"
                )
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            }
            // 其他角度默认正向横屏
            else -> {
                PayLogUtil.logDebugWithTag(
                    Tag,
                    "Current rotation: $rotation°, using default SCREEN_ORIENTATION_LANDSCAPE"
                )
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
    }

    /**
     * 构建Fragment参数Bundle
     *
     * 包含 intent 中的原始参数以及 PayRequest。
     */
    private fun buildFragmentArguments(): Bundle =
        Bundle().apply {
            // Launch extras go in first, so the following putString replaces any payRequest extra
            // from the intent with the current payReq, including fields changed after parsing,
            // such as expandInfo.
            intent?.extras?.let { putAll(it) }
            putString("/TradeCenter/payRequest", payReq.toJsonString())
        }

    /**
     * 透传需要额外预填的数据
     *
     * @return 带上面板提示文字、底部 banner 信息、计算结果的 postcard
     */
    private fun getPreParams(postcard: Postcard): Postcard =
        postcard.apply {
            // The notice is forwarded only when non-empty, and each parcelable only when present;
            // missing values leave the postcard untouched.
            val preParamNotice = intent.getStringExtra("pre_param_notice")
            if (!TextUtils.isEmpty(preParamNotice)) {
                withString("pre_param_notice", preParamNotice)
            }
            val preParamCashierFooterBanner =
                intent.getParcelableExtra<CashierFooterInfo>("pre_param_cashier_footer_banner")
            if (preParamCashierFooterBanner != null) {
                withParcelable(
                    "pre_param_cashier_footer_banner",
                    preParamCashierFooterBanner
                )
            }
            val preParamCalculateResults =
                intent.getParcelableExtra<CalculateUseCase.CalculateResults>("pre_param_calculate_results")
            if (preParamCalculateResults != null) {
                withParcelable("pre_param_calculate_results", preParamCalculateResults)
            }
        }

    /**
     * 处理渠道轮询特殊动作
     */
    private fun handleChannelPollAgain() {
        // Triggered by the channel special-action broadcast; in portrait, or when the across
        // fragment is not the current destination, the call below changes nothing.
        PayLogUtil.logInfoWithTag(
            Tag,
            "handleChannelPollAgainAction: processing channel poll again action"
        )
        // 横屏时关闭Flat_Fragment
        dismissFlatFragmentIfAcross()
    }

    /**
     * 处理横屏模式
     *
     * 1. 隐藏并移除 Flat_Fragment
     * 2. 显示顺应横竖屏模块（nav_host_fragment）
     * 3. 设置横屏方向
     * 4. 上报方向 trace
     *
     * @param dialogFragment 当前的 Flat_Fragment 实例
     */
    private fun handleLandscapeMode(dialogFragment: e_2?) {
        // 隐藏键盘
        hideSoftInput()

        // When state is already saved the panel is left in place and the landscape container is
        // simply shown above it.
        if (mStateEnable) {
            // 隐藏当前UI
            dialogFragment?.dialog?.run {
                // Hides first and then dismisses if the dialog still reports showing, so the
                // dialog ends up neither visible nor showing.
                hide()
                if (isShowing) {
                    dismiss()
                }
            }
            // 移除弹窗
            if (Build.VERSION.SDK_INT >= 36 && dialogFragment != null) {
                // Only at API level 36 or above is the fragment itself removed, in a transaction
                // that tolerates state loss; below that only its dialog is hidden or dismissed.
                supportFragmentManager.beginTransaction().apply {
                    remove(dialogFragment)
                    commitAllowingStateLoss()
                }
            }
        }

        // The container must be visible before navigating, since the across fragment is displayed
        // inside it.
        binding.container.visibility = View.VISIBLE
        // 设置顺应横竖屏背景为半透明黑色
        binding.container.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.opay_lib_ui_color_black_alpha_60
            )
        )

        // 同步屏幕方向
        try {
            // Requests only when the value differs, so repeated configuration changes at the same
            // rotation make no further requests.
            val expectedOrientation = getScreenOrientation()
            if (requestedOrientation != expectedOrientation) {
                requestedOrientation = expectedOrientation
                PayLogUtil.logDebugWithTag(
                    Tag,
                    "handleLandscapeMode: Updated orientation to $expectedOrientation"
                )
            }
        } catch (e: IllegalStateException) {
            // 某些模式下（如 translucent activity）不能改变方向
            PayLogUtil.logWarnWithTag(
                Tag,
                "Cannot set orientation in handleLandscapeMode: ${e.message}"
            )
        }

        // 切换到顺应横竖屏模块（仅当当前不在该页面时）
        if (navController.currentDestination?.id != R.id.acrossTradeCenterFragment) {
            // Guarded by the current destination so repeated landscape changes do not push a
            // second across fragment onto the back stack.
            navigateAcrossFragment()
        }

        // 上报屏幕方向适配traceId
        uploadOrientationTrace("AcrossTradeCenterFragment", "ORIENTATION_LANDSCAPE")
    }

    /**
     * 处理纵向模式
     *
     * 执行步骤：
     * 1. 隐藏横屏UI
     * 2. 显示或重新创建Flat_Fragment（AdaptableTradeCenterFragment）
     * 3. 上报方向trace
     *
     * @param newConfig 新的设备配置
     * @param dialogFragment 当前的 Flat_Fragment 实例
     */
    private fun handlePortraitMode(newConfig: Configuration, dialogFragment: e_2?) {
        // 隐藏横屏UI
        binding.container.visibility = View.GONE
        // 如果已有Flat面板容器，则仅重新展示
        if (dialogFragment != null && mStateEnable) {
            // Re-shows the existing panel's dialog; when there is none, or state is saved, a fresh
            // AdaptableTradeCenterFragment is built from the intent extras and current payReq
            // instead.
            dialogFragment.dialog?.show()
        } else {
            // 否则先创建再展示
            val adaptableFragment = AdaptableTradeCenterFragment().apply {
                arguments = buildFragmentArguments()
            }
            showPanelFragment(adaptableFragment)
        }

        // 上报屏幕方向适配traceId
        val orientationScene =
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                "ORIENTATION_LANDSCAPE"
            else "ORIENTATION_PORTRAIT"
        // The scene comes from newConfig, not from the chosen mode: a landscape configuration at
        // rotation 0 fails shouldUseLandscape, comes here, and is still reported as
        // ORIENTATION_LANDSCAPE.
        uploadOrientationTrace("AdaptableTradeCenterFragment", orientationScene)
    }

    /**
     * 当横向 Fragment 已经展示时，隐藏并移除 Flat_Fragment
     */
    private fun dismissFlatFragmentIfAcross() {
        // Refreshes the flag from the FragmentManager so onResume and the broadcast path do not
        // rely on a stale lifecycle value.
        mStateEnable = !supportFragmentManager.isStateSaved
        val flatFragment = supportFragmentManager.findFragmentByTag("Flat_Fragment") as? e_2
        val currentOrientation = resources.configuration.orientation
        val currentNavId = navController.currentDestination?.id

        // All five must hold: landscape configuration, a landscape-capable device, the across
        // fragment as current destination, a live panel dialog, and unsaved state; failing any one
        // leaves the panel untouched.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE &&
            DeviceInfoHelper.isLandscapeSupported(AppContext.getAppContext()) &&
            currentNavId == R.id.acrossTradeCenterFragment &&
            flatFragment?.dialog != null &&
            mStateEnable   // 状态已保存时不再提交 remove
        ) {
            supportFragmentManager.beginTransaction().apply {
                // The dialog is hidden before the remove is committed, so it disappears even if
                // the commit is deferred.
                flatFragment.dialog?.hide()
                // 只 remove，不做其他操作
                remove(flatFragment)
                commitAllowingStateLoss()
            }
        }
    }

    /**
     * Uses the panel dialog's root window token; if no panel or dialog exists, the service lookup
     * yields null and the keyboard is left alone.
     */
    private fun hideSoftInput() {
        // 隐藏输入法键盘
        val view = panelFragment?.dialog?.window?.decorView?.rootView
        val inputMethodManager =
            panelFragment?.dialog?.context?.getSystemService(Context.INPUT_METHOD_SERVICE)
        if (inputMethodManager != null) {
            (inputMethodManager as InputMethodManager).hideSoftInputFromWindow(
                view?.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    /**
     * 判断是否是中国地区
     *
     * @param countryCode 国家代码
     * @return true-是中国地区，false-非中国地区
     */
    private fun isChinaCountry(countryCode: String?): Boolean = TextUtils.equals("CN", countryCode)

    /**
     * 判断是否应该使用横屏模式
     * <br>
     * 逻辑：
     * 1. 配置必须是横屏
     * 2. 设备必须支持横屏
     * 3. 旋转角度必须是90度或270度
     *
     * @param configuration 设备配置
     * @param rotation 旋转角度
     * @return true-应该使用横屏模式，false-应该使用竖屏模式
     */
    private fun shouldUseLandscape(configuration: Configuration, rotation: Int): Boolean {
        // Rotation values 1 and 3 are Surface.ROTATION_90 and ROTATION_270. Example: a landscape
        // configuration at rotation 0 or 2 returns false and falls to portrait handling.
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
            DeviceInfoHelper.isLandscapeSupported(AppContext.getAppContext()) &&
            (rotation == 1 || rotation == 3)
    }

    /**
     * 在面板生成前判断面板是否以最大高度展示
     *
     * @return
     * true: 以最大高度展示
     * false: 不以最大高度展示
     */
    private fun calculateIsShowInMaxHeight(): Boolean {
        // Evaluated in order and returns false at the first match: enough balance, credit covering
        // the amount, or any default payment type. Only then does the group count decide.
        val calculate =
            intent?.getParcelableExtra<CalculateUseCase.CalculateResults>("pre_param_calculate_results")

        val assets = intent?.getParcelableExtra<V2Assets>("pre_param_assets")

        // 余额足够时不以最大高度展示
        if (calculate?.isEnough == true) {
            return false
        }

        // Example: a creditCount of 500 at creditRate 100 divides to 5.00, which becomes 5.
        // Against an actualAmount of "6" the check fails and evaluation continues, whereas "5"
        // returns false. A missing count is 0, a missing rate is 1, and a missing amount is "0".
        val actualNeedString = calculate?.actualAmount
        // 为空时默认为 0
        val hasBalanceFloat = assets?.creditInfo?.creditCount ?: 0
        // 可抵扣数额不小于实际需付时不以最大高度展示
        if (BigDecimal(hasBalanceFloat).divide(
                BigDecimal(assets?.creditInfo?.creditRate ?: 1),
                2,
                BigDecimal.ROUND_HALF_UP
            ).toInt() >= (actualNeedString ?: "0").toInt()
        ) {
            return false
        }
        // 存在默认支付方式时不以最大高度展示
        val payTypesAggregate =
            intent?.extras?.getParcelable<V2PayTypesAggregate>("pre_param_pay_type_list")

        // A single payType flagged defaultPayment in any group is enough to return false, so the
        // panel is never taller when a default card exists.
        payTypesAggregate?.paymentAggregateList?.forEach { paymentAggregate ->
            val hasDefaultCard =
                paymentAggregate.payTypeList?.firstOrNull { channel -> channel?.defaultPayment == true }

            if (hasDefaultCard != null) {
                return false
            }
        }

        // Counts aggregate groups, not individual pay types: 7 or more groups give true and 6 give
        // false, and a missing list counts as 0.
        val payTypeSize = payTypesAggregate?.paymentAggregateList?.size ?: 0

        val result = payTypeSize >= SHOW_MAX_HEIGHT_COUNT

        PayLogUtil.logInfoWithTag(Tag, "calculateIsShowInMaxHeight: $result (payTypeSize=$payTypeSize)")

        return result
    }

    /**
     * 跳转渠道列表界面UI
     * - 非中国地区直接结束页面
     * - 竖屏展示弹窗式收银台
     * - 横屏按设备是否支持横屏，展示顺应横竖屏模块或弹窗式收银台
     *
     * @param payRequest 交易请求
     * @param extras 额外参数
     */
    private fun jumpToChannelPay(payRequest: PayRequest, extras: Bundle?) {
        // Only ever left null or set to "", so the report at the end always sends "".
        var bizNode: String? = null
        // Looked up once before branching; only the landscape path on devices without landscape
        // support reuses it.
        val dialogFragment =
            supportFragmentManager.findFragmentByTag("Flat_Fragment") as? e_2
        // dispatchPayType calls this only with an empty mAutoOrderChannel, so from there the first
        // clause already holds.
        if (payRequest.mAutoOrderChannel.isNullOrEmpty() || payRequest.isAutoRenewToPayCenter) {
            // 仅中国地区展示收银台
            if (!isChinaCountry(payRequest.mCountryCode)) {
                // Outside CN the activity closes without showing any checkout, but the jump report
                // below still runs.
                finish()
                bizNode = ""
            } else {
                // Orientations other than portrait and landscape show nothing here and fall
                // straight through to the report.
                when (resources.configuration.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> {
                        PayLogUtil.logEvent(Tag, LinkedHashMap<String, String>().apply {
                            putAll(
                                tradeViewModel.buildRequestParams(
                                    payReq,
                                    BizNode.TRANSACTION_CONFIRMATION.value,
                                    BizResult.SUCCESS.value,
                                    TransactionConfirmationStatusCodes.CODE_02_000_0000.statusCode
                                )
                            )
                            put(
                                BizKeyType.KEY_EVENT_MESSAGE.value,
                                "dispatchPayType jumpToChannelPay ORIENTATION_PORTRAIT"
                            )
                        })

                        // The landscape container is hidden so only the panel is visible in
                        // portrait.
                        binding.container.visibility = View.GONE
                        PayLogUtil.logEvent(Tag, LinkedHashMap<String, String>().apply {
                            putAll(
                                tradeViewModel.buildRequestParams(
                                    payReq,
                                    BizNode.TRANSACTION_CONFIRMATION.value,
                                    BizResult.SUCCESS.value,
                                    TransactionConfirmationStatusCodes.CODE_02_000_0000.statusCode
                                )
                            )
                            put(
                                BizKeyType.KEY_EVENT_MESSAGE.value,
                                "dispatchPayType jumpToChannelPay ORIENTATION_PORTRAIT showPanelFragment (forced recreation)"
                            )
                        })
                        // 每次都重新创建弹窗
                        showPanelFragment(AdaptableTradeCenterFragment().apply { arguments = extras })
                        // Example: enableScreenAdjust equal to N on a landscape-capable device
                        // locks to portrait; otherwise auto-rotate off also locks to portrait;
                        // only auto-rotate on lets USER follow the sensor.
                        try {
                            val targetOrientation = if (enableScreenAdjust == BizResultType.N.value &&
                                DeviceInfoHelper.isLandscapeSupported(AppContext.getAppContext())
                            ) {
                                // 关闭屏幕适配，保持竖屏
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            } else if (!DisplayUtil.isAutoRotateOn(this@TradeCenterActivity)) {
                                // 未开启自动旋转，强制竖屏
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            } else {
                                // 跟随用户设置
                                ActivityInfo.SCREEN_ORIENTATION_USER
                            }
                            requestedOrientation = targetOrientation
                        } catch (e: IllegalStateException) {
                            PayLogUtil.logWarnWithTag(
                                Tag,
                                "Cannot set orientation for translucent activity: ${e.message}"
                            )
                        }
                        // 上报屏幕方向适配traceId
                        reportFragmentTrace("AdaptableTradeCenterFragment", "ORIENTATION_PORTRAIT")
                    }

                    Configuration.ORIENTATION_LANDSCAPE -> {
                        PayLogUtil.logEvent(Tag, LinkedHashMap<String, String>().apply {
                            putAll(
                                tradeViewModel.buildRequestParams(
                                    payReq,
                                    BizNode.TRANSACTION_CONFIRMATION.value,
                                    BizResult.SUCCESS.value,
                                    TransactionConfirmationStatusCodes.CODE_02_000_0000.statusCode
                                )
                            )
                            put(
                                BizKeyType.KEY_EVENT_MESSAGE.value,
                                "dispatchPayType jumpToChannelPay ORIENTATION_LANDSCAPE"
                            )
                        })
                        // Devices without landscape support keep the panel even in landscape, in
                        // the else branch below.
                        if (DeviceInfoHelper.isLandscapeSupported(AppContext.getAppContext())) {
                            // 展示顺应横竖屏模块
                            binding.container.visibility = View.VISIBLE
                            // Both the background colour and the navigation happen only when the
                            // across fragment is not already current.
                            if (navController.currentDestination?.id != R.id.acrossTradeCenterFragment) {
                                PayLogUtil.logEvent(Tag, LinkedHashMap<String, String>().apply {
                                    putAll(
                                        tradeViewModel.buildRequestParams(
                                            payReq,
                                            BizNode.TRANSACTION_CONFIRMATION.value,
                                            BizResult.SUCCESS.value,
                                            TransactionConfirmationStatusCodes.CODE_02_000_0000.statusCode
                                        )
                                    )
                                    put(
                                        BizKeyType.KEY_EVENT_MESSAGE.value,
                                        "dispatchPayType jumpToChannelPay ORIENTATION_LANDSCAPE    navController.navigate"
                                    )
                                })
                                // 设置顺应横竖屏背景为半透明
                                binding.container.setBackgroundColor(
                                    ContextCompat.getColor(
                                        this,
                                        R.color.opay_lib_ui_color_black_alpha_60
                                    )
                                )
                                // Navigates with the dispatch bundle, whose payRequest already
                                // carries the channel-pay flag set in dispatchPayType.
                                navController.navigate(R.id.acrossTradeCenterFragment, extras)
                            }
                            try {
                                // With enableScreenAdjust equal to N, or with auto-rotate off,
                                // orientation is pinned to the current rotation via
                                // getScreenOrientation; only N unset with auto-rotate on gives
                                // USER.
                                val targetOrientation = if (enableScreenAdjust == BizResultType.N.value) {
                                    // 关闭屏幕适配，按当前角度横屏
                                    getScreenOrientation()
                                } else if (DisplayUtil.isAutoRotateOn(this@TradeCenterActivity)) {
                                    // 跟随用户设置
                                    ActivityInfo.SCREEN_ORIENTATION_USER
                                } else {
                                    getScreenOrientation()
                                }
                                requestedOrientation = targetOrientation
                            } catch (e: IllegalStateException) {
                                // 某些模式下（如 translucent activity）不能改变方向
                                PayLogUtil.logWarnWithTag(
                                    Tag,
                                    "Cannot set orientation for translucent activity: ${e.message}"
                                )
                            }
                            // 上报屏幕方向适配traceId
                            reportFragmentTrace("AcrossTradeCenterFragment", "ORIENTATION_LANDSCAPE")
                        } else {
                            // 隐藏顺应横竖屏背景
                            binding.container.visibility = View.GONE
                            // Reuses a panel that survived, for example a recreation, when state
                            // allows; otherwise builds a new one from the dispatch extras.
                            if (dialogFragment != null && mStateEnable) {
                                dialogFragment.dialog?.show()
                                PayLogUtil.logEvent(Tag, LinkedHashMap<String, String>().apply {
                                    putAll(
                                        tradeViewModel.buildRequestParams(
                                            payReq,
                                            BizNode.TRANSACTION_CONFIRMATION.value,
                                            BizResult.SUCCESS.value,
                                            TransactionConfirmationStatusCodes.CODE_02_000_0000.statusCode
                                        )
                                    )
                                    put(
                                        BizKeyType.KEY_EVENT_MESSAGE.value,
                                        "dispatchPayType jumpToChannelPay ORIENTATION_LANDSCAPE    dialogFragment?.dialog?.show()"
                                    )
                                })
                            } else {
                                PayLogUtil.logEvent(Tag, LinkedHashMap<String, String>().apply {
                                    putAll(
                                        tradeViewModel.buildRequestParams(
                                            payReq,
                                            BizNode.TRANSACTION_CONFIRMATION.value,
                                            BizResult.SUCCESS.value,
                                            TransactionConfirmationStatusCodes.CODE_02_000_0000.statusCode
                                        )
                                    )
                                    put(
                                        BizKeyType.KEY_EVENT_MESSAGE.value,
                                        "dispatchPayType jumpToChannelPay ORIENTATION_LANDSCAPE    showPanelFragment"
                                    )
                                })
                                showPanelFragment(AdaptableTradeCenterFragment().apply { arguments = extras })
                            }
                            // With auto-rotate off, requestedOrientation is left as it was.
                            if (DisplayUtil.isAutoRotateOn(this@TradeCenterActivity)) {
                                try {
                                    // 跟随用户设置
                                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                                } catch (e: IllegalStateException) {
                                    // 某些模式下（如 translucent activity）不能改变方向
                                    PayLogUtil.logWarnWithTag(
                                        Tag,
                                        "Cannot set orientation for translucent activity: ${e.message}"
                                    )
                                }
                            }
                            // 上报屏幕方向适配traceId
                            reportFragmentTrace("AdaptableTradeCenterFragment", "ORIENTATION_LANDSCAPE")
                        }
                    }
                }
            }
        }
        // 埋点上报
        tradeViewModel.reportTradeCenterJumpChannelPay(
            payReq,
            BizNode.TRANSACTION_CONFIRMATION.value,
            TransactionConfirmationStatusCodes.CODE_02_000_0000.statusCode,
            BizResult.SUCCESS.value,
            bizNode ?: ""
        )
    }

    /**
     * 直付跳转
     *
     * @param payRequest 交易请求
     */
    private fun jumpToDirectPay(payRequest: PayRequest) {
        // A missing or empty start-time extra becomes 0, and the value reaches startDirectPay as a
        // decimal string.
        val start = intent.getStringExtra("/TradeCenter/startTime")
        val totalDuration = if (start.isNullOrEmpty()) {
            0L
        } else {
            start.toLong()
        }
        // The direct-pay flow is started from this activity before it finishes, so no checkout UI
        // from here stays on screen.
        TradeFacade.startDirectPay(
            this, payRequest.toJsonString(), getPayId(),
            enableScreenAdjust,
            totalDuration.toString()
        )
        // 回退掉UI
        finish()
    }

    /**
     * 跳转手动充值界面UI
     *
     * @param payRequest 交易请求
     */
    private fun jumpToRechargeAmountUI(payRequest: PayRequest) {
        // Passes getPreParams as a function so the facade can add the notice, footer banner and
        // calculate results from this intent onto its own postcard.
        TradeFacade.startRecharge(
            this, payRequest.toJsonString(), getPayId(), ::getPreParams
        )
        // 回退掉UI
        finish()
    }

    /**
     * 使用导航控制器跳转到顺应横竖屏模块
     * 确保Activity处于活跃状态后再执行导航操作
     */
    private fun navigateAcrossFragment() {
        // When state is saved, exactly one retry runs 20 ms later, and the navigation is dropped
        // if mStateEnable is still false then.
        if (mStateEnable) {
            // Activity处于活跃状态，可以安全执行导航
            navController.navigate(R.id.acrossTradeCenterFragment, buildFragmentArguments())
        } else {
            // Activity不处于活跃状态，延迟执行导航操作
            Handler(Looper.getMainLooper()).postDelayed({
                if (mStateEnable) {
                    navController.navigate(R.id.acrossTradeCenterFragment, buildFragmentArguments())
                }
            }, 20)
        }
    }

    /**
     * 解析支付请求并初始化收银台
     */
    private fun initPayData() {
        // 解析传入的支付请求
        val payRequestJson = intent.getStringExtra("/TradeCenter/payRequest")
        // Must run before anything else in this method, since every later step and lifecycle
        // callback reads payReq.
        payReq = PayRequest.parseJson(payRequestJson)
        if (payReq.isRecharge) {
            // For recharge, expandInfo is re-read from the raw JSON. A missing key sets it to
            // null; a JSON parse failure is logged and leaves the parsed value.
            try {
                val rechargeJson = JSONObject(payRequestJson)
                payReq.expandInfo = rechargeJson.optString("expandInfo", null)
            } catch (throwable: Throwable) {
                PayLogUtil.logErrorWithTag(
                    Tag,
                    "json optString expandinfo crash"
                )
            }
        }

        // 添加收银台渠道调整配置缓存监听
        val quickPayConfigObserver = QuickPayConfigCacheObserver(
            SoftReference(this@TradeCenterActivity),
            payReq
        )
        // The observer holds the activity through a SoftReference and follows this lifecycle; its
        // initQuickPayConfig is called only after dispatch.
        lifecycle.addObserver(quickPayConfigObserver)

        // 埋点上报 - 收银台初始化
        tradeViewModel.reportTradeCenterActivityOnCreate(
            payReq,
            BizNode.TRANSACTION_CONFIRMATION.value,
            TransactionConfirmationStatusCodes.CODE_02_000_0000.statusCode,
            BizResult.SUCCESS.value
        )

        // 获取是否是极速支付
        val isFastPay = intent.getBooleanExtra(
            "/TradeCenter/isFastPay",
            false
        )
        // 获取是否开启顺应屏幕旋转
        enableScreenAdjust = intent.getStringExtra("/TradeCenter/enableScreenAdjust")
        // enableScreenAdjust has to be read before dispatchPayType below, because jumpToChannelPay
        // uses it to pick the requested orientation.
        PayLogUtil.logOperation(Tag, LinkedHashMap<String, String>().apply {
            putAll(
                tradeViewModel.buildRequestParams(
                    payReq,
                    BizNode.TRANSACTION_CONFIRMATION.value,
                    BizResult.SUCCESS.value,
                    TransactionConfirmationStatusCodes.CODE_02_000_0000.statusCode
                )
            )
            put(
                BizKeyType.KEY_EVENT_MESSAGE.value,
                "isFastPay=$isFastPay enableScreenAdjust=$enableScreenAdjust "
            )
        })

        // 支付类型分发
        dispatchPayType(payReq)

        // Runs after dispatch even when dispatch has already called finish() for recharge or
        // direct pay.
        quickPayConfigObserver.initQuickPayConfig(this@TradeCenterActivity, payReq)
    }

    /**
     * 注册渠道特殊动作广播接收器
     */
    private fun registerChannelSpecialActionReceiver() {
        try {
            // Acts only on actions starting with the channel special-action prefix and carrying
            // this request's processToken; any other token is ignored.
            channelReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (intent?.action?.startsWith("com.oplus.pay.trade.ACTION_CHANNEL_SPECIAL_ACTION") == true) {
                        // 获取广播中的进程标识
                        val broadcastProcessToken = intent.getStringExtra(
                            "process_token"
                        )
                        // Kotlin equality on nullable strings means a broadcast without
                        // process_token is handled only when payReq.processToken is also null.
                        if (broadcastProcessToken == payReq.processToken) {
                            // 处理对应渠道的广播动作
                            handleChannelPollAgain()
                        }
                    }
                }
            }
            // The filter matches the exact action with the partner id appended, e.g. partner "P1"
            // gives "...ACTION_CHANNEL_SPECIAL_ACTION.P1", so broadcasts for other partners never
            // arrive.
            val filter =
                IntentFilter("com.oplus.pay.trade.ACTION_CHANNEL_SPECIAL_ACTION." + payReq.mPartnerId)
            // Local broadcasts stay inside this process; any exception during setup is logged and
            // the activity continues without the receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(channelReceiver!!, filter)
            PayLogUtil.logInfoWithTag(
                Tag,
                "registerChannelSpecialActionReceiver: " +
                    "registered for action ${filter.getAction(0)}"
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                Tag,
                "registerChannelSpecialActionReceiver: failed to register receiver" +
                    "${e.message}"
            )
        }
    }

    /**
     * 以弹窗形式展示面板
     */
    private fun showPanelFragment(adaptableFragment: COUIPanelFragment) {
        PayLogUtil.logEvent(Tag, LinkedHashMap<String, String>().apply {
            putAll(
                tradeViewModel.buildRequestParams(
                    payReq,
                    BizNode.TRANSACTION_CONFIRMATION.value,
                    BizResult.SUCCESS.value,
                    TransactionConfirmationStatusCodes.CODE_02_000_0000.statusCode
                )
            )
            put(BizKeyType.KEY_EVENT_MESSAGE.value, "showPanelFragment mStateEnable=false")
        })
        // 改变弹窗背景色
        val newPanelBgColor =
            ContextCompat.getColor(this, R.color.coui_color_background_elevatedWithCard)
        // 检查是否已经存在Flat_Fragment
        val existingFragment =
            supportFragmentManager.findFragmentByTag("Flat_Fragment") as? e_2

        // 如果存在，则移除
        PayLogUtil.logInfoWithTag(Tag, "showPanelFragment: existingFragment=$existingFragment, about to dismiss and create new")
        // Dismisses any existing panel first so only one "Flat_Fragment" is meant to exist once
        // the new one shows.
        existingFragment?.dismiss()

        // 创建新的DialogFragment
        panelFragment = e_2().apply {
            // The content fragment becomes the new panel's contents.
            t0(adaptableFragment)
        }
        panelFragment?.t0(adaptableFragment)
        // Height mode is fixed when the panel is built, using the launch intent's pre_param extras
        // rather than any later data.
        val showInMaxHeight = calculateIsShowInMaxHeight()
        panelFragment?.s0(showInMaxHeight)
        panelFragment?.r0(false)

        // 显示新的DialogFragment
        PayLogUtil.logInfoWithTag(Tag, "showPanelFragment: about to show new dialogFragment with tag=Flat_Fragment")

        // 延迟100毫秒显示弹窗
        window.decorView.postDelayed({
            // 状态已保存或已销毁时不再 show
            if (supportFragmentManager.isStateSaved || supportFragmentManager.isDestroyed) {
                // Delayed work can outlive onSaveInstanceState or onDestroy; showing then would
                // commit against a saved or destroyed FragmentManager.
                PayLogUtil.logErrorWithTag(Tag, "showPanelFragment: FragmentManager is saved or destroyed, skipping show")
                return@postDelayed
            }

            // 横屏且已展示顺应横竖屏模块时不再弹出
            val orientation = resources.configuration.orientation
            // If rotation moved to the across fragment during the 100 ms delay, the panel is never
            // shown, though panelFragment still references it.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE
                && DeviceInfoHelper.isLandscapeSupported(AppContext.getAppContext())
                && navController.currentDestination?.id == R.id.acrossTradeCenterFragment
            ) {
                return@postDelayed
            }

            PayLogUtil.logInfoWithTag(Tag, "showPanelFragment: showing dialogFragment after delay")
            // Shown under "Flat_Fragment", the tag every lookup in this class uses to find the
            // panel.
            panelFragment?.show(supportFragmentManager, "Flat_Fragment")
            // 新建的 DialogFragment 不会立即创建 dialog，post 后再设置背景色
            binding.root.post {
                // Only a dialog of type d_2 receives newPanelBgColor; a null dialog or any other
                // type keeps its background.
                val curPanelDialog = panelFragment?.dialog
                when (curPanelDialog) {
                    is d_2 -> curPanelDialog.R2(newPanelBgColor)
                }
                PayLogUtil.logInfoWithTag(Tag, "showPanelFragment: dialogFragment shown and color set")
            }
        }, 100)
    }

    /**
     * Results are routed to whichever checkout form is current, since the fragments inside the nav
     * host or panel do not get them directly here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PayLogUtil.logDebugWithTag(
            Tag,
            "onActivityResult: requestCode=$requestCode, resultCode=$resultCode"
        )

        val currentNavId = navController.currentDestination?.id
        if (currentNavId == R.id.acrossTradeCenterFragment) {
            // Forward result to AcrossTradeCenterFragment
            val navHostFragment =
                supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
            // Takes the first AcrossTradeCenterFragment among the nav host's children; if none is
            // found, the result is silently dropped.
            val acrossFragment =
                navHostFragment?.childFragmentManager?.fragments?.firstOrNull { it is AcrossTradeCenterFragment }
            (acrossFragment as? AcrossTradeCenterFragment)?.onActivityResult(
                requestCode,
                resultCode,
                data
            )
            PayLogUtil.logDebugWithTag(
                Tag,
                "onActivityResult: forwarded to AcrossTradeCenterFragment"
            )
        } else {
            // Forward result to AdaptableTradeCenterFragment (in Flat_Fragment)
            val flatFragment =
                supportFragmentManager.findFragmentByTag("Flat_Fragment") as? e_2
            // Searches the panel's child fragments; with no panel or no
            // AdaptableTradeCenterFragment, the result is not delivered.
            val adaptableFragment =
                flatFragment?.childFragmentManager?.fragments?.firstOrNull { it is AdaptableTradeCenterFragment }
            (adaptableFragment as? AdaptableTradeCenterFragment)?.onActivityResult(
                requestCode,
                resultCode,
                data
            )
            PayLogUtil.logDebugWithTag(
                Tag,
                "onActivityResult: forwarded to AdaptableTradeCenterFragment"
            )
        }
    }

    /**
     * On devices without landscape support, configuration changes do nothing beyond the base
     * handling, and setProgress is not reached.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 设备不支持横屏时不处理
        if (!DeviceInfoHelper.isLandscapeSupported(AppContext.getAppContext())) {
            PayLogUtil.logInfoWithTag(Tag, "onConfigurationChanged: No need for landscape mode")
            return
        }

        PayLogUtil.logInfoWithTag(Tag, "onConfigurationChanged: Landscape mode required")

        // 获取当前旋转角度与 Flat_Fragment
        val rotation = windowManager.defaultDisplay.rotation
        val dialogFragment =
            supportFragmentManager.findFragmentByTag("Flat_Fragment") as? e_2

        // 横屏核心判定
        when {
            // Landscape mode needs a landscape configuration, device support and rotation 90 or
            // 270; every other combination goes to portrait handling.
            shouldUseLandscape(newConfig, rotation) -> {
                handleLandscapeMode(dialogFragment)
            }

            else -> {
                handlePortraitMode(newConfig, dialogFragment)
            }
        }
        // Called after either branch with the new configuration's orientation value.
        containerViewModel.setProgress(newConfig.orientation)
    }

    /**
     * Binding and navController must exist before initPayData, because dispatchPayType can reach
     * jumpToChannelPay, which uses both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideSystemBars()
        // 禁用窗口动画
        window.setWindowAnimations(0)

        // Recorded before inflation so the start-time tag precedes any layout work.
        TimeTagUtil.recordTag("key_app_start_time")
        binding = TradeCenterActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHostFragment.navController
        initPayData()
        // Both receivers are registered after initPayData because they need payReq for the process
        // token and partner id.
        mReceiver = RecentlyReceiverHelper.registerReceiver(payReq, this)
        registerChannelSpecialActionReceiver()
    }

    override fun onDestroy() {
        // Runs before super.onDestroy, using the processToken of the parsed request.
        TradeFacade.initMarketing(this, payReq.processToken)
        super.onDestroy()
        unregisterReceiver(mReceiver)
        unregisterChannelSpecialActionReceiver()
    }

    /**
     * Each resume re-checks whether the panel should be dropped while the across fragment is on
     * screen.
     */
    override fun onResume() {
        super.onResume()
        // 横屏时关闭Flat_Fragment
        dismissFlatFragmentIfAcross()
    }

    /**
     * Cleared before the superclass saves state, so delayed navigation and panel re-shows see the
     * saved state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        mStateEnable = false
        super.onSaveInstanceState(outState)
    }

    /**
     * Re-enabled before the superclass starts, so work triggered during start may commit
     * fragments.
     */
    override fun onStart() {
        mStateEnable = true
        super.onStart()
    }

    /**
     * Cleared in the background so pending delayed navigation and re-shows are skipped.
     */
    override fun onStop() {
        // 进入后台时标记不可展示弹窗
        mStateEnable = false
        super.onStop()
    }

    override fun canChangeOrientation(): Boolean = false

    /**
     * 注销渠道特殊动作广播接收器
     */
    private fun unregisterChannelSpecialActionReceiver() {
        try {
            // Does nothing when no receiver was created; exceptions are logged rather than thrown.
            channelReceiver?.let {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
                channelReceiver = null
                PayLogUtil.logInfoWithTag(
                    Tag,
                    "unregisterChannelSpecialActionReceiver: unregistered successfully"
                )
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                Tag,
                "unregisterChannelSpecialActionReceiver: failed to unregister receiver" +
                "${e.message}"
            )
        }
    }

    companion object {
        private const val Tag = "TradeCenterActivity"
        /**
         * Minimum number of payment aggregate groups that makes calculateIsShowInMaxHeight return
         * true.
         */
        private const val SHOW_MAX_HEIGHT_COUNT = 7
    }
}
