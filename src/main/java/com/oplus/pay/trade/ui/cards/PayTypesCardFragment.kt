/*
 * Shows the list of payment channels inside a parent card container and keeps it in step with the
 * sibling cards. onViewCreated runs these steps in order: it registers with the container, builds
 * the RecyclerView adapter, loads data (from a preloaded argument or the network through
 * PayTypesViewModel), attaches observers, subscribes to the activity-scoped CardEventBus and
 * registers an unbind broadcast receiver. A successful load fetches marketing texts, merges them
 * into the channel objects and re-submits the filtered list. Buy-place and calculation events
 * re-apply the disable logic and may auto-expand the list. Every load outcome, selection and
 * expand click also sends tracking and business-metric reports.
 */
package com.oplus.pay.trade.ui.cards

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.SimpleItemAnimator
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.biz.PaymentType
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.model.response.PaymentAggregate
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.channel.model.response.V2PayTypesAggregate
import com.oplus.pay.marketing.model.response.CashierMarketingResponse
import com.oplus.pay.marketing.model.response.MarketingResource
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.trade.adapter.PaymentAggregateAdapter
import com.oplus.pay.trade.event.CardEvent
import com.oplus.pay.trade.event.CardEventBus
import com.oplus.pay.trade.ui.across.AcrossTradeCenterFragment
import com.oplus.pay.trade.ui.half.AdaptableTradeCenterFragment
import com.oplus.pay.trade.usecase.RefreshPayTypesBroadCastMgr
import com.oplus.pay.trade.utils.viewModelsFactory
import com.oplus.pay.trade.viewmodel.PayTypesViewModel
import com.oplus.pay.trade.viewmodel.PaySafeViewModel
import com.oplus.pay.trade.viewmodel.TradeReportViewModel
import com.oplus.pay.ui.util.UiHelper
import com.platform.usercenter.trace.rumtime.AutoTrace
import animation.HeightAnimator
import java.lang.ref.SoftReference
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.pay.card.CalculateCard
import app.pay.card.PayCardProvider
import app.pay.card.PayTypesCard
import app.pay.card.BuyPlaceCard
import app.analytics.TradeTrackEvents
import app.binding.ChannelListBinding
import app.log.logOperation
import pay.facade.TradeFacade
import bank.provider.BankManagerAccess
import json.GsonHolder

/**
 * 支付方式卡片Fragment
 * 显示可用的支付渠道列表，支持更多支付方式展开/收起
 */
class PayTypesCardFragment : Fragment(), PayTypesCard {

    companion object {
        private const val TAG = "PayTypesCardFragment"
    }

    /**
     * Holds the aggregate list, the selected channel and the show-all flag. Every list refresh
     * here reads the filtered list from this ViewModel rather than from the LiveData payload.
     */
    private val payTypesViewModel: PayTypesViewModel by viewModelsFactory { PayTypesViewModel() }

    /**
     * 业务指标上报 ViewModel
     * 用于上报交易确认节点的业务状态
     */
    private val staticViewModel: TradeReportViewModel by viewModels()

    /**
     * 卡片事件总线，用于接收其他卡片的状态变化事件
     */
    private val eventBus by lazy {
        // Obtained from the host activity's ViewModelProvider, so every fragment that fetches
        // CardEventBus this way under the same activity shares one instance. If the fragment is
        // detached on first access this yields null, and lazy caches that null for the fragment's
        // lifetime.
        activity?.let { ViewModelProvider(it).get(CardEventBus::class.java) }
    }

    /**
     * 获取计算卡片
     */
    private val calculateCard: CalculateCard?
        get() = cardContainer?.getCalculateCard()

    /**
     * 获取购买位卡片
     */
    private val buyPlaceCard: BuyPlaceCard?
        get() = cardContainer?.getBuyPlaceCard()

    /**
     * Activity-scoped. Setting safeEvent after a successful load is visible to any other observer
     * of this ViewModel in the same activity.
     */
    private val payStatusViewModel: PaySafeViewModel by activityViewModels()

    private lateinit var viewDataBinding: ChannelListBinding
    private var paymentAdapter: PaymentAggregateAdapter? = null

    // 父级容器（PayCardProvider接口）
    private val cardContainer by lazy {
        // The cast result is cached by lazy. If the parent is not a PayCardProvider, payRequest,
        // calculateCard and buyPlaceCard all become null and every branch guarded by them is
        // skipped.
        parentFragment as? PayCardProvider
    }

    // 支付请求参数
    private val payRequest get() = cardContainer?.getPayRequest()

    // 屏幕类型（全屏/跨屏）
    private val screenType: String
        get() = if (parentFragment is AcrossTradeCenterFragment) ScreenType.ACROSSSCREEN.type else ScreenType.FULLSCREEN.type

    /**
     * Created in registerBroadcast and cleared in unregisterBroadcast, so a non-null value means a
     * receiver is currently registered with BankManagerAccess.
     */
    private var broadcastMgr: RefreshPayTypesBroadCastMgr? = null

    // Strong reference to the reload callback, kept while the receiver is registered
    private var reloadCallback: (() -> Unit)? = null

    /**
     * 注册广播接收器
     * 用于接收解绑银行卡广播
     */
    private fun registerBroadcast() {
        // Any failure here is only logged. The list then keeps working but is not reloaded when a
        // bank card is unbound.
        try {
            // The callback sits behind a SoftReference; this fragment also holds it strongly
            // while the receiver is registered, so it is not cleared under memory pressure.
            val callback: () -> Unit = { onReLoadPayTypes() }
            reloadCallback = callback
            val mgr = RefreshPayTypesBroadCastMgr(SoftReference(callback))
            broadcastMgr = mgr
            // Uses requireContext, so this is valid only while attached. It is called once per
            // onViewCreated and paired with the unregister in onDestroyView.
            BankManagerAccess.registerUnbindReceiver(requireContext(), mgr.receiver)
            PayLogUtil.logInfoWithTag(TAG, "registerBroadcast: 广播接收器注册成功")
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "registerBroadcast: 注册广播接收器失败 - ${e.message}")
        }
    }

    /**
     * 注销广播接收器
     */
    private fun unregisterBroadcast() {
        try {
            broadcastMgr?.let {
                BankManagerAccess.unregisterUnbindReceiver(requireContext(), it.receiver)
                PayLogUtil.logInfoWithTag(TAG, "unregisterBroadcast: 广播接收器注销成功")
            }
            // These fields are cleared even when no manager existed. If the unregister call
            // throws, the catch skips this line and the references are kept.
            broadcastMgr = null
            reloadCallback = null
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "unregisterBroadcast: 注销广播接收器失败 - ${e.message}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // payRequest comes from the parent container. If none is available yet, a null
        // processToken is passed straight through.
        TradeFacade.initMarketing(activity, payRequest?.processToken)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager inserts the returned root into the
        // container itself.
        viewDataBinding = ChannelListBinding.inflate(inflater, container, false)
        return viewDataBinding.root
    }

    override fun onDestroyView() {
        // The receiver is tied to the view's lifetime, not the fragment's, so a later view
        // recreation registers a fresh one.
        super.onDestroyView()
        unregisterBroadcast()
        PayLogUtil.logInfoWithTag(TAG, "onDestroyView: called")
    }

    /**
     * The call order matters. loadData may set a preloaded value before initObserve attaches, and
     * LiveData then delivers that latest value to the new observer once the view lifecycle is
     * started.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        PayLogUtil.logInfoWithTag(TAG, "onViewCreated: called")

        // Registering first lets sibling cards reach this card through the container before any
        // data arrives.
        cardContainer?.registerPayTypesCard(this)

        setupRecyclerView()
        loadData()
        initObserve()
        subscribeEvents()
        registerBroadcast()
    }

    /**
     * 初始化RecyclerView
     */
    private fun setupRecyclerView() {
        // Adjusts the list's padding through UiHelper before the adapter is attached.
        UiHelper.adaptPadding(viewDataBinding.channelList)

        // 配置RecyclerView基础属性
        viewDataBinding.channelList.apply {
            // Shared RecyclerView setup. Change animations are then turned off so that re-binding
            // a row (for example after a disable flag flips) does not cross-fade.
            UiHelper.setupRecyclerView(this)
            // 关闭条目变更动画
            (itemAnimator as? SimpleItemAnimator)?.setSupportsChangeAnimations(false)
            // 创建并设置适配器，传入回调处理支付项点击和"更多"按钮点击事件
            paymentAdapter = PaymentAggregateAdapter(
                parentFragment is AcrossTradeCenterFragment,
                object : PaymentAggregateAdapter.SelectionListener {
                    // Forwards row clicks. channel may be null, and handlePaymentItemClick ignores
                    // that case.
                    override fun onPaymentSelected(channelGroup: PaymentAggregate, channel: V2Channel?) {
                        handlePaymentItemClick(channelGroup, channel)
                    }
                },
                object : PaymentAggregateAdapter.DataChangeListener {
                    // Forwards the "more" button to the expand or collapse handler.
                    override fun onMorePaymentMethodsClick() {
                        handleMorePaymentMethodsClick()
                    }
                },
                { payTypesViewModel.channelLiveData.value },
                {
                    (parentFragment as? AdaptableTradeCenterFragment)?.isScrollAnimationRunning() ?: false
                }
            )

            // The adapter receives a flag that is true only for the across-screen parent. It also
            // gets a supplier that reads the currently selected channel at call time, and a
            // supplier that returns false unless the parent is an AdaptableTradeCenterFragment
            // running its scroll animation.
            adapter = paymentAdapter
        }
    }

    /**
     * 初始化LiveData观察者
     * 监听支付数据加载状态、选中状态变化
     */
    private fun initObserve() {
        // A null resource is logged as loading. SUCCESS and ERROR both post PayTypesLoadedEvent so
        // that listeners learn that loading ended either way.
        payTypesViewModel.v2PayTypesAggregateLiveData.observe(viewLifecycleOwner) { resource ->
            resource?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        // Guarded inside so that it reports at most once, even when a reload after
                        // a bank-card unbind produces another SUCCESS.
                        reportPageLoadTime()
                        PayLogUtil.logDebugWithTag(TAG, "payTypesAggregate SUCCESS: ${(it.data)?.paymentAggregateList?.size} items")

                        // 加载收银台营销信息
                        loadCashierMarketingInfo(true, true)

                        // 支付方式列表加载成功
                        payStatusViewModel.safeEvent.value = true

                        // Runs before the empty check, so the adapter always gets the current
                        // filtered list, even an empty one.
                        updatePaymentList()

                        // A null list counts as size 0 and is treated as empty. The event is
                        // reported as "0", with processToken falling back to mToken.
                        if ((it.data?.paymentAggregateList?.size ?: 0) <= 0) {
                            payTypesViewModel.reportEvent(
                                "0",
                                payRequest?.processToken ?: payRequest?.mToken
                            )
                            
                            // 设置无可用支付方式状态
                            payTypesViewModel.setNoPayTypes(true)
                            
                            // 上报交易确认节点业务失败：支付方式列表为空，返回失败信息
                            payRequest?.let { request ->
                                staticViewModel.reportPaytypesExposureFail(
                                    request,
                                    BizNode.TRANSACTION_CONFIRMATION.value,
                                    TransactionConfirmationStatusCodes.CODE_02_001_0009.statusCode,
                                    BizResult.ERROR.value,
                                    "0",
                                    "0 - payTypeList is empty"
                                )
                                // 上报交易确认节点告警：支付方式列表为空，返回失败信息
                                staticViewModel.reportQuickPaymentCodeExposureFail(
                                    request,
                                    BizNode.TRANSACTION_CONFIRMATION.value,
                                    TransactionConfirmationStatusCodes.CODE_02_001_0013.statusCode,
                                    BizResult.WARN.value,
                                    "0",
                                    "0 - payTypeList is empty"
                                )
                            }
                        }

                        // Posted after the empty-state flag is set, so a listener that calls
                        // isEmpty() on this event sees the updated value.
                        eventBus?.post(CardEvent.PayTypesLoadedEvent)

                        // 上报交易确认节点业务成功：支付方式列表加载成功，返回完整的支付方式列表信息
                        payRequest?.let { request ->
                            val payTypeList = mutableListOf<V2Channel>().apply {
                                // Flattens every channel of every aggregate into one list before
                                // filtering.
                                it.data?.paymentAggregateList?.forEach {
                                    it.payTypeList?.forEach {
                                        add(it)
                                    }
                                }
                            }.filter { channel ->
                                // 过滤出可用的支付方式
                                val isAvailable = !(channel.freePwdInfo?.bindId.isNullOrEmpty() && channel.paymentType != PaymentType.FREEPWD_PAY.type)
                                
                                isAvailable
                            }.toMutableList()

                            // On success this passes the resource's own code and message, so the
                            // ViewModel records the query result on both paths.
                            payTypesViewModel.reportError(it.code, it.message, request)
                            // A missing processToken is sent as an empty string.
                            payTypesViewModel.uploadChannels(GsonHolder.toJson(payTypeList), request.processToken ?: "")

                            staticViewModel.reportPaymentCodeExposure(
                                request,
                                BizNode.TRANSACTION_CONFIRMATION.value,
                                TransactionConfirmationStatusCodes.CODE_02_001_0012.statusCode,
                                BizResult.SUCCESS.value,
                                GsonHolder.toJson(payTypeList)
                            )
                        }
                        // Receives the unfiltered aggregate list, independent of the filtered list
                        // built above.
                        reportTransactionConfirmation(it.data?.paymentAggregateList)
                    }

                    // Hiding the list here is not undone until a later updateChannelListVisibility
                    // call, for example after a reload or a calculation event.
                    Status.ERROR -> {
                        PayLogUtil.logErrorWithTag(TAG, "payTypesAggregate ERROR: ${it.message}")
                        // 隐藏支付方式列表
                        viewDataBinding.channelList.visibility = View.GONE
                        
                        // This flag is what hasBankCardError() returns to the container.
                        payTypesViewModel.setLoadError(true)

                        eventBus?.post(CardEvent.PayTypesLoadedEvent)


                        // "1" marks the failure case, where the empty-list case in SUCCESS reports
                        // "0".
                        payTypesViewModel.reportEvent(
                            "1",
                            payRequest?.processToken ?: payRequest?.mToken
                        )

                        payRequest?.let { request ->

                            //告警
                            staticViewModel.reportPaytypesExposureFail(
                                request,
                                BizNode.TRANSACTION_CONFIRMATION.value,
                                TransactionConfirmationStatusCodes.CODE_02_001_0009.statusCode,
                                BizResult.ERROR.value,
                                "1",
                                "${it.code}- ${it.message}"
                            )
                            staticViewModel.reportQuickPaymentCodeExposureFail(
                                request,
                                BizNode.TRANSACTION_CONFIRMATION.value,
                                TransactionConfirmationStatusCodes.CODE_02_001_0013.statusCode,
                                BizResult.WARN.value,
                                "0",
                                "0 - payTypeList is empty"
                            )
                        }

                        // 错误状态：保存查询结果到 ViewModel
                        payRequest?.let { request ->
                            payTypesViewModel.reportError(it.code, it.message, request)
                        }
                    }

                    else -> {
                        // LOADING, or any other status, is only logged, and the list keeps its
                        // previous content.
                        PayLogUtil.logDebugWithTag(TAG, "payTypesAggregate LOADING")
                    }
                }
            } ?: PayLogUtil.logDebugWithTag(TAG, "payTypesAggregate LOADING")
        }

        // 上报交易确认节点业务启动：即将开始支付方式列表的网络请求时上报
        payRequest?.let { request ->
            PayLogUtil.logOperation(
                TAG,
                mutableMapOf<String, String>().apply {
                    // Merges the common metric fields from buildRequestParams with a fixed start
                    // message. This is logged once per initObserve call, and only when a request
                    // exists.
                    putAll(
                        staticViewModel.buildRequestParams(
                            request,
                            BizNode.TRANSACTION_CONFIRMATION.value,
                            BizResult.SUCCESS.value,
                            TransactionConfirmationStatusCodes.CODE_02_001_0008.statusCode
                        )
                    )
                    put(BizKeyType.KEY_EVENT_MESSAGE.value, "start get payTypes")
                }
            )
        }

        // Every emission of true sends a pay-entry report, so repeated true values report
        // repeatedly. hasChannels() reads this same LiveData.
        payTypesViewModel.showSwitch.observe(viewLifecycleOwner) { isAvailable ->
            if(isAvailable == true) {
                // 数据变化，更新相关内容
                payRequest?.let {
                    payTypesViewModel.reportPayEntry(it)
                }
            }
        }
    }

    // 订阅卡片事件
    private fun subscribeEvents() {
        // Collection runs in the view lifecycle scope, so it stops with onDestroyView. If eventBus
        // is null, no events are handled at all.
        eventBus?.let { bus ->
            bus.events.onEach { event ->
                when (event) {
                    // Re-fetching marketing with cashierPayType false and retentionPopup true
                    // refreshes the texts that depend on the buy-place choice.
                    CardEvent.BuyPlaceSelectChanged -> {
                        // 加购位勾选状态改变事件
                        PayLogUtil.logDebugWithTag(TAG, "收到 BuyPlaceCheckedEvent，加购位勾选状态改变")
                        // 重新加载收银台营销信息
                        loadCashierMarketingInfo(false, true)
                    }
                    
                    CardEvent.CalculationCompletedEvent -> {
                        // 计算完成事件：汇总计算完成后，重新应用所有卡片状态
                        PayLogUtil.logDebugWithTag(TAG, "收到 CalculationCompletedEvent，开始应用渠道置灰逻辑")
                        // Recomputes the disable flags, re-submits the list and may auto-expand.
                        onCalculationCompleted()
                    }
                    
                    else -> {
                        // 其他事件，不处理
                    }
                }
            }?.launchIn(viewLifecycleOwner.lifecycleScope)
        }
    }

    /**
     * 加载收银台营销信息，成功后合并到支付方式列表
     */
    private fun loadCashierMarketingInfo(cashierPayType: Boolean, retentionPopup: Boolean) {
        // The request is captured once so that the asynchronous observer below reports with the
        // same request object.
        val request = payRequest
        if (request == null) {
            PayLogUtil.logWarnWithTag(TAG, "loadCashierMarketingInfo: payRequest is null")
            return
        }
        // This local shadows the property so the value logged and passed below is computed only
        // once.
        val screenType = screenType
        PayLogUtil.logInfoWithTag(TAG, "loadCashierMarketingInfo: 开始加载收银台营销信息, screenType=$screenType, cashierPayType=$cashierPayType, retentionPopup=$retentionPopup")

        // The flags are sent as "Y" or "N". A total amount of 12.5 gives "Y"; a missing pay-info
        // card defaults to 0.0f and gives "N".
        val buyPlaceChecked = if (cardContainer?.getBuyPlaceCard()?.isPlaceSelected() == true) "Y" else "N"
        val hasPayAmount = if ((cardContainer?.getPayInfoCard()?.getTotalAmount() ?: 0.0f) > 0.0f) "Y" else "N"

        // Observed with the fragment itself as owner, not viewLifecycleOwner. Each call adds an
        // observer to the LiveData that getMarketingInfo returns. The three false arguments are
        // positional flags passed through unchanged.
        TradeFacade.getMarketingInfo(
            request,
            screenType,
            cashierPayType,
            retentionPopup,
            false,
            false,
            false,
            buyPlaceChecked,
            hasPayAmount
        ).observe(this) { resource ->
            when (resource?.status) {
                // SUCCESS with null data does nothing beyond the log.
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "loadCashierMarketingInfo: 加载成功")
                    // The response is stored first, then merged into the channel objects (which
                    // also refreshes the list), then the promotion view is reported with every
                    // channel in the ViewModel's paymentAggregateList.
                    resource?.data?.let { data ->
                        payTypesViewModel.updateCashierMarketing(data)
                        mergeMarketingInfoToPayTypes(data)

                        val channelList = mutableListOf<V2Channel>()
                        payTypesViewModel.paymentAggregateList?.forEach { aggregate ->
                            aggregate.payTypeList?.forEach { channel ->
                                channelList.add(channel)
                            }
                        }
                        // Reports with the request captured at the start, not a freshly read
                        // payRequest.
                        payTypesViewModel.reportPromotionView(request.processToken, channelList)

                        PayLogUtil.logDebugWithTag(TAG, "loadCashierMarketingInfo: 营销信息已存储并发送事件, paymentTexts=${data.cashierPayType?.paymentTexts?.size}, freePwdTexts=${data.cashierPayType?.freePwdTexts?.size}, retentionPopup=${data.retentionPopup != null}")
                    }
                }

                // Failures are only logged, so channels keep whatever promotionPrompt they already
                // had.
                Status.ERROR -> {
                    PayLogUtil.logErrorWithTag(TAG, "loadCashierMarketingInfo: 加载失败 - ${resource?.message}")
                }

                else -> {
                    // Loading, or a null resource, is only logged.
                    PayLogUtil.logDebugWithTag(TAG, "loadCashierMarketingInfo: 加载中...")
                }
            }
        }
    }

    /**
     * 上报页面加载耗时，只上报一次
     */
    private fun reportPageLoadTime() {
        // Reports only on devices that are neither tablets nor foldable screens. Any other device
        // returns without setting the once-only flag.
        if (!DeviceInfoHelper.isTablet()) {
            if (!DeviceInfoHelper.isFoldScreen(requireContext())) {
                // A flag in the ViewModel makes this report at most once while the ViewModel
                // lives.
                if (payTypesViewModel.loadTimeReported().value == true) {
                    return
                }
                // The start time is read from an intent string extra. When the extra is missing it
                // becomes 0L, and the check below skips the report.
                val startTime = requireActivity().intent.getStringExtra("/TradeCenter/startTime")?.toLong() ?: 0L
                if (startTime == 0L) {
                    return
                }
                payTypesViewModel.reportDradaRel(payRequest, startTime, screenType)
                // The flag is set only after a report is actually sent, so a skipped attempt (no
                // start time) may be retried on a later SUCCESS.
                payTypesViewModel.loadTimeReported().value = true
            }
        }
    }

    /**
     * 加载支付方式数据 
     */
    private fun loadData() {
        // 调试：打印所有接收到的参数
        PayLogUtil.logInfoWithTag(TAG, "loadData: arguments keys = ${arguments?.keySet()?.joinToString()}")
        
        // 尝试获取预加载的支付方式数据
        val preloadedData = arguments?.getParcelable<V2PayTypesAggregate>("pre_param_pay_type_list")
        
        // The preloaded argument is used only the first time. Once the ViewModel reports
        // isPreloaded, the same arguments take the network path instead.
        if (preloadedData != null && payTypesViewModel.isPreloaded().not()) {
            // 使用预加载的数据
            PayLogUtil.logInfoWithTag(TAG, "loadData: 使用预加载的支付方式数据, paymentAggregateList.size = ${preloadedData.paymentAggregateList?.size}")
            // Sets the aggregate value that the observer attached in initObserve then receives.
            payTypesViewModel.setPreloadedPayTypesAggregate(preloadedData)
            payTypesViewModel.setPreloaded(true)
        } else {
            // 没有预加载数据，发起网络请求
            PayLogUtil.logInfoWithTag(TAG, "loadData: 发起网络请求获取支付方式数据")
            payRequest?.let {
                // With no payRequest nothing is requested, and the list stays empty.
                payTypesViewModel.getV2PayTypesAggregate(it, screenType)
            }
        }
    }

    /**
     * 汇总计算完成后的处理
     * 同步参数、刷新渠道列表，并检测是否需要自动展开
     */
    private fun onCalculationCompleted() {
        // The disable flags must be synced before filtering and before the auto-expand check reads
        // currentChannel.disable. Unlike updatePaymentList, this path neither resets a fixed
        // height nor suspends the item animator.
        syncPayTypeParams()
        // 重新应用所有卡片状态
        updateChannelListVisibility()
        
        // 使用过滤后的列表
        val filteredList = payTypesViewModel.getFilteredPaymentAggregateList()
        val showMoreButton = payTypesViewModel.hasMultipleAggregates()
 
        // 更新 Adapter
        paymentAdapter?.submitList(filteredList, showMoreButton)
        
        // 自动展开逻辑：检测选中渠道是否仍处于置灰状态
        autoExpandIfCurrentChannelDisabled()
    }

    /**
     * 更新渠道列表可见性
     * 根据自动续费场景和全额抵扣状态更新显示状态
     */
    private fun updateChannelListVisibility() {
        // 判断自动续费场景：mAutoRenew == 1 或 2
        val autoRenew = payRequest?.mAutoRenew
        // In the auto-renew case (mAutoRenew 1 or 2) the list is always shown, whatever the
        // deduction state.
        val isAutoRenewScenario = autoRenew == 1 || autoRenew == 2

        if (isAutoRenewScenario) {
            viewDataBinding.channelList.visibility = View.VISIBLE
            PayLogUtil.logDebugWithTag(TAG, "updateChannelListVisibility: 显示渠道列表（自动续费场景 mAutoRenew=$autoRenew）")
            return
        }

        // Only the portrait parent type can hide the list. With isEnough true, a portrait parent
        // gives GONE and an across-screen parent gives VISIBLE.
        val isPortraitCashier = parentFragment is AdaptableTradeCenterFragment

        // 判断全额抵扣：calculateCard != null && calculateCard.isEnough() == true
        val isEnough = calculateCard?.isEnough() == true

        // 竖屏收银台且虚拟资产全额抵扣时隐藏渠道列表
        val shouldHide = isPortraitCashier && (isEnough)

        // The visibility is recomputed on every call, so it can return to VISIBLE once isEnough
        // turns false again.
        viewDataBinding.channelList.visibility = if (shouldHide) {
            PayLogUtil.logDebugWithTag(TAG, "updateChannelListVisibility: 隐藏渠道列表（竖屏收银台 + 虚拟资产全抵扣）")
            View.GONE
        } else {
            PayLogUtil.logDebugWithTag(TAG, "updateChannelListVisibility: 显示渠道列表")
            View.VISIBLE
        }

        // Logs the inputs behind the decision whenever the list is hidden or shown in the
        // non-auto-renew path.
        PayLogUtil.logDebugWithTag(TAG, "updateChannelListVisibility: isPortraitCashier=$isPortraitCashier, isEnough=$isEnough, shouldHide=$shouldHide")
    }

    /**
     * 更新支付列表显示
     * 同步参数，应用业务状态过滤，更新适配器数据和展开/收起状态
     */
    private fun updatePaymentList() {
        // 固定高度恢复为 WRAP_CONTENT
        if (viewDataBinding.channelList.layoutParams.height >= 0) {
            // A height of 0 or more is a fixed pixel size left by an expand animation
            // (WRAP_CONTENT and MATCH_PARENT are negative constants), so the list is returned to
            // content height.
            viewDataBinding.channelList.updateLayoutParams {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        // The disable flags are synced and the visibility applied before the filtered list is
        // read, so the submitted list reflects the current state of the sibling cards.
        syncPayTypeParams()
        updateChannelListVisibility()

        // 使用过滤后的列表
        val filteredList = payTypesViewModel.getFilteredPaymentAggregateList()
        val showMoreButton = payTypesViewModel.hasMultipleAggregates()

        PayLogUtil.logDebugWithTag(TAG, "updatePaymentList: filteredList.size=${filteredList.size}, showMoreButton=$showMoreButton")

        // 临时关闭ItemAnimator，数据更新后再恢复
        val savedAnimator = viewDataBinding.channelList.itemAnimator
        // Removing the animator means the submit itself is not animated.
        viewDataBinding.channelList.itemAnimator = null
        paymentAdapter?.submitList(filteredList, showMoreButton)
        // Restored in a posted runnable so that it takes effect only after the current update has
        // been processed on the main thread.
        viewDataBinding.channelList.post { viewDataBinding.channelList.itemAnimator = savedAnimator }
    }

    // 将购买位、计算卡片的状态同步到 ViewModel
    private fun syncPayTypeParams() {
        // Works on the flattened filtered channels. When there are none, the disable logic is not
        // applied at all.
        val paymentAggregates = getChannels()
        if (paymentAggregates.isNullOrEmpty()) return

        // Reads the current state of the buy-place and calculate cards; each falls back to false
        // or empty when a card is absent.
        val checkVirtual = buyPlaceCard?.isPlaceSelected() == true
        val request = payRequest
        val combineOrderInfo = buyPlaceCard?.getCombineOrderInfo()
        val enoughVirtual = calculateCard?.isEnough() == true
        val extraEnv = calculateCard?.getPromotionAmounts().orEmpty()
        val unselectedChannelInfo = calculateCard?.getActualAmount().orEmpty()

        // The ViewModel decides which channels are disabled from these inputs. Callers read the
        // result through each channel's disable flag.
        payTypesViewModel.applyChannelDisableLogic(
            paymentAggregates,
            checkVirtual,
            request,
            combineOrderInfo,
            enoughVirtual,
            extraEnv,
            unselectedChannelInfo
        )
    }

    /**
     * 处理支付项点击事件
     * 更新 ViewModel 并发送渠道选中事件
     */
    private fun handlePaymentItemClick(
        channelGroup: PaymentAggregate,
        payType: V2Channel?
    ) {
        // Logs the click before any filtering, including clicks that are later ignored.
        PayLogUtil.logDebugWithTag(TAG, "handlePaymentItemClick: aggregate=${channelGroup.aggregateName}, payType=${payType?.paymentName}")

        // A click that carries no channel does nothing beyond the log.
        if (payType == null) return

        // 点击相同 → 直接忽略
        
        val currentId= payTypesViewModel.channelLiveData.value 
        // Two channels count as the same when both paymentCode and paymentType match. With no
        // current selection the comparison is against nulls.
        var isSamePayment = payType.paymentCode == currentId?.paymentCode && payType.paymentType == currentId?.paymentType
        
        // 对于 bankplatform 类型，需要额外比较 cardNo
        if (isSamePayment && payType.paymentCode == "bankplatform") {
            val newCardNo = payType.bankCardInfo?.cardNo
            val currentCardNo = currentId?.bankCardInfo?.cardNo
            // Two bankplatform cards with equal code and type but different cardNo count as
            // different, so switching cards proceeds.
            isSamePayment = newCardNo == currentCardNo
        }
        
        // Re-clicking the enabled current channel is ignored. If the current channel is disabled,
        // the click continues to the disable check for the clicked channel.
        if (isSamePayment && currentId != null && !currentId.disable) {
            return
        }
        // A disabled channel can never be selected, even when it differs from the current one.
        if (payType.disable){
            return
        }

        // The tracking report is sent only for clicks that will actually change the selection.
        reportProductSelClick(payType)

        // 非 bankplatform 渠道缺少图标时使用聚合项的图标
        if (payType.paymentCode != "bankplatform") {
            // The missing icon paths are filled in on the channel object itself, so the fallback
            // stays in the list data after this click.
            payType.imgPathDark = payType.imgPathDark ?: channelGroup.imgPathDark
            payType.imgPathDefault = payType.imgPathDefault ?: channelGroup.imgPathDefault
        }

        // 更新 ViewModel
        payTypesViewModel.setCurrentChannel(payType)

        // Posted after setCurrentChannel, so listeners calling getSelectedChannel() see the new
        // channel.
        eventBus?.post(CardEvent.ChannelSelectedEvent)

        // 通知 ViewModel 渠道已选中
        val request = payRequest
        if (request != null) {
            // Collects every channel from the unfiltered LiveData payload.
            val paymentAggregates = mutableListOf<V2Channel>()
            payTypesViewModel.v2PayTypesAggregateLiveData.value?.data?.let { data ->
                data.paymentAggregateList?.forEach { aggregate ->
                    aggregate.payTypeList?.forEach { channel ->
                        paymentAggregates.add(channel)
                    }
                }
            }
            // When getDefaultChannelId() returns "not_set", the value is the channel count (5
            // channels give 5); otherwise it is 1.
            val isCouponOrVoucher = if(getDefaultChannelId() == "not_set") paymentAggregates.size else  1
            // The exposure report receives the clicked channel, the screen type, the full channel
            // list and the count computed above.
            payTypesViewModel.reportChannelExposure(
                payType,
                request,
                screenType,
                paymentAggregates,
                isCouponOrVoucher
            )
        }

        // Reached only when a new, enabled channel was selected.
        PayLogUtil.logDebugWithTag(TAG, "handlePaymentItemClick: 渠道选中处理完成")
    }

    /**
     * 处理"更多支付方式"点击
     * 展开时先将容器固定为当前高度，刷新列表后播放展开动画
     */
    private fun handleMorePaymentMethodsClick() {
        // Uses android.util.Log directly, unlike the rest of the file, which logs through
        // PayLogUtil.
        Log.d(TAG, "handleMorePaymentMethodsClick: 点击更多支付方式按钮")

        // 上报更多渠道点击事件
        reportMoreChannelClick()

        // True when this click expands the list, meaning show-all was false or unset before the
        // toggle.
        val expanded = payTypesViewModel.showAllLiveData.value != true
        // 展开：先将容器固定为动画起始高度
        var animStartHeight = 0
        if (expanded) {
            // Height is 0 when the list is not yet laid out or is GONE. In that case nothing is
            // pinned, and the posted block reads the height after the update.
            animStartHeight = viewDataBinding.channelList.height
            if (animStartHeight > 0) {
                // Pins the current height as the animation's start point before the toggle.
                viewDataBinding.channelList.layoutParams =
                    viewDataBinding.channelList.layoutParams.apply {
                        height = animStartHeight
                    }
            }
        }
        // The toggle must come before updatePaymentList, which reads the new show-all state
        // through the filtered list.
        payTypesViewModel.toggleShowAllPaymentMethods()
        // 刷新列表，确保RecyclerView子项与最新数据一致
        updatePaymentList()

        // 展开动画
        if (expanded) {
            // updatePaymentList has already reset a pinned height to WRAP_CONTENT, so the start
            // value comes from the captured animStartHeight. Collapsing gets no animation; the
            // list just shrinks on update.
            viewDataBinding.channelList.post {
                // Falls back to the post-update height when nothing was captured, for example a
                // list that had not been laid out yet.
                val startHeight = if (animStartHeight > 0) animStartHeight else viewDataBinding.channelList.height
                // HeightAnimator.expand animates the list from the chosen start height.
                HeightAnimator.expand(viewDataBinding.channelList, fromHeight = startHeight)
            }
        }
    }
    /**
     * 自动展开检测
     * 检测选中渠道是否仍处于置灰状态（disable == true），如果是且当前为收起态则自动展开
     */
    private fun autoExpandIfCurrentChannelDisabled() {
        // 获取当前选中的渠道
        val currentChannel = payTypesViewModel.channelLiveData.value ?: return

        // 已展开时不处理
        val isExpanded = payTypesViewModel.showAllLiveData.value ?: false
        // An already expanded list is left as it is.
        if (isExpanded) {
            return
        }
        
        // The list expands only when the selected channel is disabled and virtual assets do not
        // fully cover the amount. A disabled selection under full deduction keeps the list
        // collapsed.
        if (currentChannel.disable && calculateCard?.isEnough() != true) {
            PayLogUtil.logDebugWithTag(TAG, "autoExpandIfCurrentChannelDisabled: 当前渠道不可用，自动展开")

            // 获取初始高度
            val initialH = viewDataBinding.channelList.height

            if (initialH > 0) {
                // The pin is undone by updatePaymentList right after, so initialH is kept in a
                // local for the animation's start value.
                viewDataBinding.channelList.updateLayoutParams {
                    height = initialH
                }
            }

            // Flips show-all to true; the isExpanded check above ensures it was false.
            payTypesViewModel.toggleShowAllPaymentMethods()
            updatePaymentList()

            // 展开动画
            viewDataBinding.channelList.post {
                // 测量布局获取目标高度
                viewDataBinding.channelList.measure(
                    View.MeasureSpec.makeMeasureSpec(viewDataBinding.channelList.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                )
                // Measured at the exact current width with an unspecified height, which gives the
                // full content height of the expanded list as the target.
                val targetH = viewDataBinding.channelList.measuredHeight
                // Animates from initialH to targetH. An unmeasured list (initialH 0) animates from
                // 0.
                HeightAnimator.animateHeight(viewDataBinding.channelList, initialH, targetH)
            }
        }
    }


    /**
     * 上报更多渠道点击事件
     * 在展开更多支付方式时上报
     */
    private fun reportMoreChannelClick() {
        // Any exception while building or uploading is only logged. Without a request nothing is
        // reported.
        try {
            // 获取支付请求参数
            val request = payRequest ?: return
            
            // 从 ViewModel 的所有支付方式中查找默认渠道
            val selectedPayType = payTypesViewModel.v2PayTypesAggregateLiveData.value?.data?.let { payTypeList ->
                payTypeList.paymentAggregateList?.flatMap { it.payTypeList ?: emptyList() }?.find { 
                    // The reported channel is the first one flagged defaultPayment across all
                    // aggregates, not the current selection. When none is flagged, empty strings
                    // are sent.
                    it.defaultPayment 
                }
            }
            
            // A missing default channel, or a channel without a name or code, is reported with
            // empty strings.
            val channelName = selectedPayType?.paymentName ?: ""
            val channelNo = selectedPayType?.paymentCode ?: ""

            // 上报埋点事件
            AutoTrace.get().upload(
                TradeTrackEvents.buildPayCenterMoreChannelClickParams(
                    request.mCountryCode,
                    request.mCurrencyCode,
                    request.mAmount.toString(),
                    request.mSource,
                    request.mPackageName,
                    request.mProductName,
                    screenType,
                    request.mPartnerOrder,
                    request.prePayToken,
                    request.mPartnerId,
                    request.mToken,
                    channelNo,
                    channelName
                )
            )
            
            PayLogUtil.logInfoWithTag(TAG, "reportMoreChannelClick: 埋点上报成功")
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "reportMoreChannelClick: 埋点上报失败 - ${e.message}")
        }
    }

    /**
     * 上报产品选中（渠道点击）事件
     */
    private fun reportProductSelClick(payType: V2Channel) {
        // Failures are only logged, so the click handling continues regardless.
        try {
            // Without a request nothing is uploaded.
            val request = payRequest ?: return

            // A null paymentCode or paymentName is sent as an empty string.
            AutoTrace.get().upload(
                TradeTrackEvents.buildPayCenterProductSelParams(
                    request.mCountryCode,
                    request.mCurrencyCode,
                    request.mAmount.toString(),
                    request.mSource,
                    request.mPackageName,
                    request.mProductName,
                    screenType,
                    request.mPartnerOrder,
                    request.mPartnerId,
                    request.mToken,
                    payType.paymentCode ?: "",
                    payType.paymentName ?: ""
                )
            )

            PayLogUtil.logInfoWithTag(TAG, "reportProductSelClick: 埋点上报成功, payType=${payType.paymentCode}, payPrd=${payType.paymentName}")
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "reportProductSelClick: 埋点上报失败 - ${e.message}")
        }
    }

    /**
     * 上报业务交易确认信息
     */
    private fun reportTransactionConfirmation(paymentAggregateList: List<PaymentAggregate>?) {
        // Flattens the unfiltered aggregates passed in. A null list yields an empty channel list,
        // and the report is still sent when a request exists.
        val payTypeList = mutableListOf<V2Channel>().apply {
            paymentAggregateList?.forEach {
                it.payTypeList?.forEach {
                    add(it)
                }
            }
        }
        payRequest?.let { request ->
            val payEventInfo = payTypesViewModel.collectPaymentCodes(
                request,
                screenType,
                payTypeList
            )
            // The summary that collectPaymentCodes builds is serialised to JSON with GsonHolder
            // for the metric.
            staticViewModel.reportQuickPaymentCodeExposure(
                request,
                BizNode.TRANSACTION_CONFIRMATION.value,
                TransactionConfirmationStatusCodes.CODE_02_001_0010.statusCode,
                BizResult.SUCCESS.value,
                GsonHolder.toJson(payEventInfo)
            )
        }
    }

    /**
     * 重新加载支付方式列表
     * 收到解绑银行卡广播时调用，重新从网络加载支付方式
     */
    private fun onReLoadPayTypes() {
        // Invoked through the receiver callback. A new result reaches the initObserve observer,
        // which again loads marketing data, refreshes the list and reports.
        PayLogUtil.logInfoWithTag(TAG, "onReLoadPayTypes: 收到解绑银行卡广播，重新从网络加载支付方式列表")
        // Without a request the broadcast is ignored.
        payRequest?.let { request ->
            payTypesViewModel.getV2PayTypesAggregate(request, screenType)
        }
    }

    /**
     * 合并营销提示信息到支付方式数据
     * 将营销响应中的营销提示信息合并到对应的支付方式
     */
    private fun mergeMarketingInfoToPayTypes(response: CashierMarketingResponse) {
        // 获取营销活动数据
        val cashierPayTypeInfo = response.cashierPayType
        // Without cashier pay-type data nothing is merged and the list is not refreshed here.
        if (cashierPayTypeInfo == null) {
            PayLogUtil.logDebugWithTag(TAG, "mergeMarketingInfoToPayTypes: cashierPayTypeInfo is null, 跳过合并")
            return
        }
        
        val paymentTexts = cashierPayTypeInfo.paymentTexts
        val freePwdTexts = cashierPayTypeInfo.freePwdTexts
        
        PayLogUtil.logInfoWithTag(TAG, "mergeMarketingInfoToPayTypes: 开始合并营销信息, paymentTexts.size=${paymentTexts?.size}, freePwdTexts.size=${freePwdTexts?.size}")
        
        // 获取支付方式列表
        val paymentAggregateList = payTypesViewModel.paymentAggregateList
        // With no aggregates there is nothing to merge into, and the list is not refreshed.
        if (paymentAggregateList.isNullOrEmpty()) {
            PayLogUtil.logWarnWithTag(TAG, "mergeMarketingInfoToPayTypes: paymentAggregateList is empty")
            return
        }
        
        // 按支付方式 code 查找营销文本
        var mergeCount = 0
        // Each channel with a non-empty code is matched against one text list. A channel with
        // freePwdInfo set is looked up only in freePwdTexts, any other only in paymentTexts, and
        // the first entry with an equal code wins.
        paymentAggregateList.forEach { aggregate ->
            aggregate.payTypeList?.forEach { payType ->
                val paymentCode = payType.paymentCode
                if (!paymentCode.isNullOrEmpty()) {
                    // 判断是否有免密信息
                    val hasFreePwd = payType.freePwdInfo != null
                    val textsToUse = if (hasFreePwd) freePwdTexts else paymentTexts
                    
                    // 查找对应的营销文本
                    val paymentText = textsToUse?.firstOrNull { it.paymentCode == paymentCode }
                    // A channel without a matching entry keeps its previous promotionPrompt rather
                    // than having it cleared.
                    if (paymentText != null) {
                        // 合并营销提示文案
                        payType.promotionPrompt = paymentText.marketText
                        mergeCount++
                        PayLogUtil.logDebugWithTag(TAG, "mergeMarketingInfoToPayTypes: 合并成功 - paymentCode=$paymentCode, hasFreePwd=$hasFreePwd, marketText=${paymentText.marketText}")
                    }
                }
            }
        }

        // The count covers only channels that received a text.
        PayLogUtil.logInfoWithTag(TAG, "mergeMarketingInfoToPayTypes: 合并完成, 共合并 $mergeCount 个渠道")
        
        // 更新适配器显示
        updatePaymentList()
    }

    /**
     * Flattens the filtered aggregates into a single channel list. Aggregates without a
     * payTypeList contribute nothing.
     */
    override fun getChannels(): List<V2Channel> =
        payTypesViewModel.getFilteredPaymentAggregateList().flatMap {
            it.payTypeList?: emptyList()
        }

    /**
     * The selection as last set by setCurrentChannel; null until a channel is chosen.
     */
    override fun getSelectedChannel(): V2Channel? = payTypesViewModel.channelLiveData.value

    /**
     * Mirrors the showSwitch LiveData; unset counts as false.
     */
    override fun hasChannels(): Boolean = payTypesViewModel.showSwitch.value == true

    /**
     * Delegates to the ViewModel. handlePaymentItemClick compares this result with "not_set".
     */
    override fun getDefaultChannelId(): String? = payTypesViewModel.getDefaultPaymentCode()

    /**
     * Delegates to the ViewModel for its current retention popup.
     */
    override fun getRetentionPopup(): MarketingResource? = payTypesViewModel.currentRetentionPopup()

    /**
     * Delegates the validity check to the ViewModel.
     */
    override fun isSelectedChannelValid(): Boolean = payTypesViewModel.isSelectedChannelValid()

    /**
     * Returns false for every argument.
     */
    override fun isChannelSelectable(channel: V2Channel?): Boolean = false

    /**
     * True only when the ViewModel's empty-state LiveData holds true.
     */
    override fun isEmpty(): Boolean = payTypesViewModel.emptyState().value == true

    /**
     * Reports the load-error flag set in the ERROR branch of the aggregate observer.
     */
    override fun hasBankCardError(): Boolean = payTypesViewModel.loadError().value == true

    /**
     * Answers from whether the ViewModel reports a bankplatform channel, not from any switch state
     * in this fragment.
     */
    override fun isPaySwitchSelected(): Boolean = payTypesViewModel.hasBankPlatform()

    /**
     * Read from TradeFacade, not from this card's ViewModel.
     */
    override fun getPayTypeInfo(): String? = TradeFacade.getPayType()

}
