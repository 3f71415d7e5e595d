/*
 * Acts as a card with no visible UI that holds the trade calculation state and reruns the
 * calculation when other cards change. When its view is created it registers with the parent
 * PayCardProvider, installs the completion callback, applies any preloaded results, subscribes to
 * the shared CardEventBus and observes the formatted amount. Bus events lead to
 * performCalculation, which collects inputs from sibling cards through the container and passes
 * them to CalculateViewModel. The CalculateCard getters read the view model's LiveData back. Both
 * the view model and the bus are activity-scoped, so their state outlives a rebuilt fragment view.
 */
package com.oplus.pay.trade.ui.cards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.pay.card.CalculateCard
import app.pay.card.PayCardProvider
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.order.model.response.CalculateResponseV2
import com.oplus.pay.subscription.model.response.VirtualAssetDeductionStatus
import com.oplus.pay.trade.calculate.CalculateViewModel
import com.oplus.pay.trade.event.CardEvent
import com.oplus.pay.trade.event.CardEventBus
import com.oplus.pay.trade.ui.across.AcrossTradeCenterFragment
import com.oplus.pay.trade.ui.cocoin.CocoinRechargeActivity
import com.oplus.pay.trade.usecase.CalculateUseCase
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * 计费总卡片
 */
class CalculateCardFragment : Fragment(), CalculateCard {

    companion object {

        private const val TAG = "CalculateCardFragment"

        /**
         * Returns an instance with no arguments, so loadPreloadedData finds no preloaded results
         * unless arguments are set on it afterwards.
         */
        fun newInstance(): CalculateCardFragment {
            return CalculateCardFragment()
        }
    }

    /**
     * Scoped to the activity, so this instance is shared with other fragments of the activity that
     * request CalculateViewModel, and it survives configuration changes; the factory runs only
     * when no instance exists yet.
     */
    private val viewModel: CalculateViewModel by activityViewModels<CalculateViewModel> {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return CalculateViewModel() as T
            }
        }
    }

    /**
     * Computed once on first access; every use goes through ?., so a null bus makes posts and
     * subscriptions no-ops.
     */
    private val eventBus by lazy {
        // 使用 activity 而不是 requireActivity，避免抛异常
        // 在正常的 Fragment 生命周期中，当访问这些属性时，Fragment 已经 attach 到 Activity
        activity?.let {
            ViewModelProvider(it).get(CardEventBus::class.java)
        }
    }

    /**
     * Null when there is no parent fragment or it does not implement PayCardProvider; registration
     * is then skipped and the inputs gathered in performCalculation fall back to null or false.
     */
    private val cardContainer by lazy {
        // 使用 parentFragment 作为 CardContainer
        parentFragment as? PayCardProvider
    }

    // 跟踪实际金额显示
    private var actualAmount: String? = null

    private fun observeCalculationResults() {
        // Bound to viewLifecycleOwner, so the observer is removed in onDestroyView and added again
        // on the next onViewCreated; null values leave actualAmount unchanged.
        viewModel.formattedAmount.observe(viewLifecycleOwner) { formattedAmount ->
            formattedAmount?.let {
                // 更新实际金额
                actualAmount = it
                PayLogUtil.logDebugWithTag(TAG, "observeCalculationResults: actualAmount updated to $it")
            }
        }
    }

    private fun loadPreloadedData() {
        // 检查是否有预加载的计算结果数据
        val args = arguments
        // Three cases: results present and calculationDone false leads to calculateWithPreloaded
        // with no event; calculationDone already true (fragment rebuilt, for example on a language
        // change) posts CalculationCompletedEvent; otherwise only a log line is written.
        val preloadedResults = args?.getParcelable<CalculateUseCase.CalculateResults>("pre_param_calculate_results")

        // 预加载逻辑：如果有预加载数据且尚未使用过（防止重复加载）
        // 这样可以防止在同一个页面实例中，配置变更导致Fragment重建时重复加载
        if (preloadedResults != null && !viewModel.calculationDone) {
            PayLogUtil.logInfoWithTag(TAG,"loadPreloadedData: 使用预加载的计算结果数据")
            PayLogUtil.logInfoWithTag(TAG,"loadPreloadedData: actualAmount=${preloadedResults.actualAmount}, kebiAmount=${preloadedResults.kebiAmount}, isEnough=${preloadedResults.isEnough}")

            // 直接使用预加载的计算结果初始化数据
            viewModel.calculateWithPreloaded(preloadedResults)

            // 标记预加载数据已使用（无论是否有其他事件）
            viewModel.calculationDone = true

            // 此处不发送 CalculationCompletedEvent
        } else if (viewModel.calculationDone) {
            // 预加载数据已使用过，是配置变更（如语言切换）导致的Fragment重建
            // 手动发送 CalculationCompletedEvent
            PayLogUtil.logInfoWithTag(TAG,"loadPreloadedData: 已使用过预加载数据，跳过加载（防止配置变更时重复加载）")
            PayLogUtil.logInfoWithTag(TAG,"loadPreloadedData: Fragment重建，手动发送 CalculationCompletedEvent 事件")
            eventBus?.post(CardEvent.CalculationCompletedEvent)
        } else {
            PayLogUtil.logInfoWithTag(TAG,"loadPreloadedData: 没有预加载的计算结果数据")
        }
    }

    /**
     * Takes payRequest from the container first, then from a CocoinRechargeActivity host; if both
     * are null it returns before viewModel.calculate, so no calculation and no completion event
     * follow.
     */
    private fun performCalculation(reason: String) {
        PayLogUtil.logDebugWithTag(TAG, "performCalculation: reason=$reason")

        // 从 CardContainer 获取 PayRequest
        var payRequest = cardContainer?.payRequest
        if (payRequest == null) {
            // 如果 CardContainer 中没有，尝试从 Activity 获取（双保险）
            val activity = activity as? CocoinRechargeActivity
            payRequest = activity?.getCurrentPayRequest()
            if (payRequest == null) {
                PayLogUtil.logErrorWithTag(TAG, "performCalculation: payRequest is null")
                return
            }
        }
        PayLogUtil.logDebugWithTag(TAG, "performCalculation: using payRequest with amount=${payRequest.mAmount}")

        // 从父 Fragment 获取其他参数
        val isAcrossScreen = this.parentFragment is AcrossTradeCenterFragment
        val assets = cardContainer?.getPayInfoCard()?.assets
        val combineOrderInfo = cardContainer?.getBuyPlaceCard()?.getCombineOrderInfo()
        val currentVoucher = cardContainer?.getPayInfoCard()?.voucher
        val currentChannel = cardContainer?.getPayTypesCard()?.getSelectedChannel()
        // Falls back to false when the container or the buy-place card is missing; the other
        // inputs stay null in that case.
        val attachCheckBox = cardContainer?.getBuyPlaceCard()?.isPlaceSelected ?: false
        val productPrice = cardContainer?.getPayInfoCard()?.totalAmount
        val discountPrice = cardContainer?.getPayInfoCard()?.discount

        PayLogUtil.logDebugWithTag(TAG, "performCalculation: isAcrossScreen=$isAcrossScreen, assets=$assets, currentChannel=${currentChannel?.paymentCode}, currentVoucher=${currentVoucher?.id}, attachCheckBox=$attachCheckBox")

        // The product total and discount from the pay-info card are passed as NoPwdRandomAmount
        // and NoPwdFixedAmount.
        viewModel.calculate(isAcrossScreen, assets, combineOrderInfo, payRequest, currentVoucher, currentChannel, attachCheckBox, NoPwdRandomAmount = productPrice, NoPwdFixedAmount = discountPrice)
    }

    private fun setupCalculationCallback() {
        // The assignment replaces any callback set by an earlier view, so only the most recently
        // created view posts CalculationCompletedEvent through its own bus.
        viewModel.onCalculated = {
            PayLogUtil.logDebugWithTag(TAG,"计算完成，发布 CalculationCompletedEvent")
            eventBus?.post(CardEvent.CalculationCompletedEvent)
        }
    }

    private fun subscribeEvents() {
        // 订阅 eventBus 的各种事件
        eventBus?.apply {
            // Collection runs in viewLifecycleOwner.lifecycleScope, so it is cancelled with the
            // view and restarted on recreation. The four listed events each trigger a
            // recalculation, and the reason string is used only for logging. Every other event is
            // ignored, including the CalculationCompletedEvent this fragment posts, which prevents
            // a loop.
            this.events.onEach {
                when (it) {
                    CardEvent.VoucherUpdate -> {
                        PayLogUtil.logDebugWithTag(TAG, "收到 VoucherSelectedEvent")
                        performCalculation("优惠券选择")
                    }
                    CardEvent.CoCoinUpdate -> {
                        PayLogUtil.logDebugWithTag(TAG, "收到 CoCoinSelectedEvent")
                        performCalculation("可币选择")
                    }
                    CardEvent.CredibitUpdate -> {
                        PayLogUtil.logDebugWithTag(TAG, "收到 CreditSelectedEvent")
                        performCalculation("积分选择")
                    }
                    CardEvent.RechargeRecalculateEvent -> {
                        PayLogUtil.logDebugWithTag(TAG, "收到 CreditSelectedEvent")
                        performCalculation("充值重新计算")
                    }
                    else -> {}
                }
            }.launchIn(this@CalculateCardFragment.viewLifecycleOwner.lifecycleScope)
        }
    }


    /**
     * An empty View still gives the fragment a view lifecycle, which the observers and the event
     * collection depend on.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 返回一个空视图
        return View(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        PayLogUtil.logDebugWithTag(TAG, "onViewCreated")
        // Runs on every view creation, so the container is given this fragment again after each
        // rebuild.
        cardContainer?.registerCalculateCard(this)
        // Installed before loadPreloadedData and subscribeEvents, so any calculation they start
        // finds the current callback in place.
        setupCalculationCallback() // 设置计算完成回调
        loadPreloadedData() // 加载预计算的 CalculateResults（如果有）
        subscribeEvents()
        observeCalculationResults() // 监听计算结果变化
    }

    override fun onDestroyView() {
        super.onDestroyView()
        PayLogUtil.logDebugWithTag(TAG, "onDestroyView")
    }

    // ========== 实现 CalculateCard 接口 ==========
    override fun setCalculateResponse(
        calculateResponse: CalculateUseCase.CalculateResponseLiveData,
        payAmount: Int?,
        couponCount: Int?,
        deductAmount: Int?,
        voucherCount: Int?,
        actualCount: Int?,
        formattedAmount: String?,
        creditAmount: Int?
    ) {
        PayLogUtil.logDebugWithTag(TAG, "setCalculateResponse: voucherDeductAmount=$payAmount, cocoinDeductAmount=$couponCount, creditDeductAmount=$deductAmount, actualCreditAmount=$voucherCount, combineDiscountAmount=$actualCount, actualAmount=$formattedAmount, currentChannelPromotionDiscountAmount=$creditAmount")
        // Seven of the eight values are forwarded; creditAmount is only logged.
        viewModel.updateCalculation(
            calculateResponse = calculateResponse,
            voucherUseAmount = payAmount,
            kebiAmount = couponCount,
            creditKouAmount = deductAmount,
            actualCreditAmount = voucherCount,
            combineDiscountAmount = actualCount,
            actualAmount = formattedAmount
        )
    }

    /**
     * Each Int getter below returns 0 while its LiveData has no value, so a missing result reads
     * the same as a zero amount.
     */
    override fun getActualCreditAmount(): Int {
        return viewModel.payAmount.value ?: 0
    }

    override fun getVoucherUseAmount(): Int {
        return viewModel.voucherCount.value ?: 0
    }

    override fun getKebiAmount(): Int {
        return viewModel.couponCount.value ?: 0
    }

    override fun getDeductAmount(): Int {
        return viewModel.deductAmount.value ?: 0
    }

    override fun getCombineDiscountAmount(): Int {
        return viewModel.creditAmount.value ?: 0
    }

    override fun getDiscountAmount(): Int {
        return viewModel.actualCount.value ?: 0
    }

    override fun getActualAmount(): String? {
        // Null until the view model publishes a formatted amount; the value is read from the view
        // model, not from actualAmount.
        return viewModel.formattedAmount.value
    }

    override fun getPromotionAmounts(): Map<String, String> {
        // Falls back to an empty map before any promotion amounts are published.
        return viewModel.promotionAmounts.value ?: emptyMap()
    }

    override fun getCalculateResponse(): CalculateResponseV2? {
        // Null until a calculation result has been stored in the view model.
        return viewModel.calculateResult.value
    }

    override fun setCalculateListener(serviceValue: CalculateUseCase.CalculateResponseLiveData?) {
        PayLogUtil.logDebugWithTag(TAG, "setResults: response=$serviceValue")
        // Hands the response to the view model as is, null included; the log line uses the label
        // setResults.
        viewModel.publishResults(serviceValue)
    }

    override fun getAssetDeductionStatus(): VirtualAssetDeductionStatus? {
        return viewModel.virtualAssetStatus.value
    }

    override fun isEnough(): Boolean? {
        // Returns the LiveData value unchanged, which is null before anything has been posted.
        return viewModel.loading.value
    }

    override fun isRemoteCalFinished(): Boolean? {
        // Also null until the view model sets switchStatus.
        return viewModel.switchStatus.value
    }
}
