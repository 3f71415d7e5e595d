/*
 * Holds the payment-method state for a cashier screen and turns it into display and enablement
 * decisions. The aggregate list is loaded from PayTypesUseCase or from a preloaded result. Either
 * way it lands in both paymentAggregateList and the v2PayTypesAggregateLiveData mediator. The
 * readers of that list (getDefaultPaymentCode, getFilteredPaymentAggregateList,
 * hasMultipleAggregates) return empty or sentinel results until a load succeeds.
 * applyChannelDisableLogic writes disable flags onto caller-supplied channels, and the sort and
 * isSelectedChannelValid later read those flags. The remaining methods forward tracking and
 * reporting calls to PayTypesUseCase or TradeTraceUploader.
 */
package com.oplus.pay.trade.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.PaymentType
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.model.response.PaymentAggregate
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.channel.model.response.V2PayTypesAggregate
import com.oplus.pay.marketing.model.response.CashierMarketingResponse
import com.oplus.pay.marketing.model.response.CashierPayTypeInfo
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.marketing.model.response.MarketingResource
import com.oplus.pay.marketing.model.response.Templates
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.usecase.PayTypesUseCase
import com.oplus.pay.trade.usecase.TradeTraceUploader

/**
 * Every setter here assigns LiveData.value rather than postValue, so callers must invoke them on
 * the main thread.
 */
class PayTypesViewModel : ViewModel() {

    // 中间(渠道选择)层级展示标志
    private val _middleLevelShowFlag = MutableLiveData<Boolean>()
    val middleLevelShowFlagLiveData: LiveData<Boolean> = _middleLevelShowFlag

    // 二级(二收银台）层级展示标志
    private val _secondLevelShowFlag = MutableLiveData<Boolean>()
    val secondLevelShowFlagLiveData: LiveData<Boolean> = _secondLevelShowFlag

    // 支付方式聚合列表
    var paymentAggregateList: List<PaymentAggregate>? = null
        /**
         * Only setPreloadedPayTypesAggregate and a successful getV2PayTypesAggregate assign this
         * list. It stays null until one of them runs.
         */
        private set

    // 当前支付渠道
    private val _channelLiveData = MutableLiveData<V2Channel>()
    val channelLiveData: LiveData<V2Channel> = _channelLiveData

    // 是否展示全部支付方式，默认 false
    private val _showAllLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    /**
     * Starts as false, so the `?: false` fallbacks in the readers below only matter if the value
     * is ever set to null.
     */
    val showAllLiveData: LiveData<Boolean> = _showAllLiveData

    val showSwitch = MutableLiveData(false)
    private val emptyStateData = MutableLiveData(false)
    fun emptyState(): LiveData<Boolean> = emptyStateData
    fun setNoPayTypes(empty: Boolean) { emptyStateData.value = empty }
    private val loadErrorData = MutableLiveData(false)
    fun loadError(): LiveData<Boolean> = loadErrorData
    fun setLoadError(error: Boolean) { loadErrorData.value = error }
    private val loadTimeReportedData = MutableLiveData(false)
    /**
     * Returns the mutable instance itself, so callers can both observe and flip the flag directly.
     */
    fun loadTimeReported(): MutableLiveData<Boolean> = loadTimeReportedData
    /**
     * A plain field rather than LiveData, so changes to it notify no observer.
     */
    private var preloaded = false
    fun isPreloaded(): Boolean = preloaded
    fun setPreloaded(value: Boolean) { preloaded = value }
    /**
     * Returns false when no channel has been selected yet. Because disable is mutated in place by
     * applyChannelDisableLogic, the result follows those flags whenever the selected instance is
     * one of the channels passed there.
     */
    fun isSelectedChannelValid(): Boolean = channelLiveData.value?.let { !it.disable } ?: false

    /**
     * Together with the next field, written only through updateCashierMarketing and read through
     * the private getters further down.
     */
    private val _cashierPayTypeData = MutableLiveData<CashierPayTypeInfo?>()
    private val _retentionPopupData = MutableLiveData<MarketingResource?>()

    /**
     * 是否已经预加载过数据
     */
    var hasPreloaded = false

    /**
     * 批量更新营销相关信息（Cashier + Retention）
     */
    fun updateCashierMarketing(data: CashierMarketingResponse?) {
        // A null response changes nothing, so the previously stored marketing data stays in place.
        if (data == null) return
        val cashierPayTypeInfo = data.cashierPayType
        // Each part is stored only when non-null, so a response without a retention popup keeps
        // the earlier popup. The local val shadows the private getter, which is why the assignment
        // needs the this. qualifier.
        cashierPayTypeInfo?.let { cashierPayTypeData.value = cashierPayTypeInfo }; val retentionPopupData = data.retentionPopup; retentionPopupData?.let { this.retentionPopupData.value = it }
    }

    /**
     * 设置当前选中的支付渠道
     */
    fun setCurrentChannel(channel: V2Channel?) {
        // A null channel is ignored and the current selection is kept.
        if (channel != null) {
            PayLogUtil.logInfoWithTag("PayTypesViewModel", "setCurrentChannel: ${channel.paymentName}")
            _channelLiveData.value = channel
        }
    }
    /**
     * 设置二级（二收银台）展示标志
     */
    fun setSecondLevelShowFlag(flag: Boolean) {
        _secondLevelShowFlag.value = flag
    }

    /**
     * 设置中间（渠道选择）展示标志
     */
    fun setMiddleLevelShowFlag(flag: Boolean) {
        _middleLevelShowFlag.value = flag
    }

    /**
     * 设置预加载的支付方式数据，直接更新到 ViewModel 的 LiveData 中
     */
    fun setPreloadedPayTypesAggregate(aggregate: V2PayTypesAggregate?) {
        // A null aggregate is ignored. Otherwise the cached list and the LiveData are both
        // updated, and the LiveData receives a SUCCESS Resource so observers handle it the same
        // way as a network load.
        if (aggregate != null) {
            PayLogUtil.logInfoWithTag("PayTypesViewModel", "setPreloadedPayTypesAggregate: 支付方式数量=${aggregate.paymentAggregateList?.size}")
            paymentAggregateList = aggregate.paymentAggregateList
            _v2PayTypesAggregateLiveData.value = Resource.success(aggregate)
        }
    }

    // region 获取支付列表
    private val _v2PayTypesAggregateLiveData: MediatorLiveData<Resource<V2PayTypesAggregate>> = MediatorLiveData()
    /**
     * 支付方式聚合信息
     */
    val v2PayTypesAggregateLiveData: LiveData<Resource<V2PayTypesAggregate>> = _v2PayTypesAggregateLiveData

    /**
     * These getters return the same backing objects as the private fields they name.
     */
    private val retentionPopupData get() = _retentionPopupData
    private val cashierPayTypeData get() = _cashierPayTypeData

    /**
     * Returns the last popup stored by updateCashierMarketing, or null if none has arrived.
     */
    fun currentRetentionPopup(): MarketingResource? = retentionPopupData.value

    /**
     * 获取支付方式列表
     */
    fun getV2PayTypesAggregate(payRequest: PayRequest, screenType: String) {
        PayLogUtil.logInfoWithTag("PayTypesViewModel", "getV2PayTypesAggregate: 开始获取支付方式")
        // Each call obtains a fresh source LiveData from the use case and attaches it to the
        // mediator.
        val liveData = PayTypesUseCase.queryPayTypes(payRequest, screenType)
        // Statuses other than SUCCESS and ERROR, such as loading, are ignored, so the mediator
        // keeps its previous value until a terminal result arrives. The source is detached after
        // that result, so later emissions from it are dropped.
        _v2PayTypesAggregateLiveData.addSource(liveData) { data ->
            when (data?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("PayTypesViewModel", "getV2PayTypesAggregate SUCCESS: 支付方式数量=${data?.data?.paymentAggregateList?.size}")
                    // The cache is replaced only on SUCCESS. After an ERROR the mediator carries
                    // the error, but paymentAggregateList keeps whatever list it held before.
                    paymentAggregateList = data?.data?.paymentAggregateList
                    _v2PayTypesAggregateLiveData.value = data
                    _v2PayTypesAggregateLiveData.removeSource(liveData)
                }

                Status.ERROR -> {
                    PayLogUtil.logErrorWithTag("PayTypesViewModel", "getV2PayTypesAggregate ERROR: ${data?.message}")
                    _v2PayTypesAggregateLiveData.value = data
                    _v2PayTypesAggregateLiveData.removeSource(liveData)
                }

                else -> {}
            }
        }
    }

    /**
     * 获取当前默认支付方式Code
     */
    fun getDefaultPaymentCode(): String {
        // Aggregates are scanned in list order and the first flagged type wins. For example,
        // aggregates [A: no default, B: x flagged, C: y flagged] yield x's paymentCode.
        paymentAggregateList?.forEach { aggregate ->
            val defaultPayment =
                aggregate.payTypeList?.firstOrNull { it.defaultPayment }
            if (defaultPayment != null) {
                return defaultPayment.paymentCode!!
            }
        }
        // Sentinel result when the list is null, empty, or has no type flagged as default.
        return "not_set"
    }

    /**
     * 切换是否展示全部支付方式
     * 调用一次切换一次
     */
    fun toggleShowAllPaymentMethods() {
        // A null value counts as false, so the first toggle always moves the flag to true.
        val currentState = _showAllLiveData.value ?: false
        val newState = !currentState
        PayLogUtil.logInfoWithTag("PayTypesViewModel", "toggleShowAllPaymentMethods: $newState")
        _showAllLiveData.value = newState
    }

    /**
     * 按是否展示全部支付方式过滤列表，并进行排序
     */
    fun getFilteredPaymentAggregateList(): List<PaymentAggregate> {
        PayLogUtil.logInfoWithTag("PayTypesViewModel", "getFilteredPaymentAggregateList: 开始获取过滤后的列表")
        // Reads the flag at call time without observing it, so callers must call again after
        // toggling to get the new list.
        val shouldShowAll = _showAllLiveData.value ?: false
        val filteredList = PayTypesUseCase.filterAggregates(paymentAggregateList, shouldShowAll)
        PayLogUtil.logInfoWithTag("PayTypesViewModel", "getFilteredPaymentAggregateList: 过滤后列表大小=${filteredList.size}")

        // 使用独立的排序方法对列表进行排序
        val sortedList = sortPaymentAggregateList(filteredList)
        PayLogUtil.logInfoWithTag("PayTypesViewModel", "getFilteredPaymentAggregateList: 排序后列表大小=${sortedList.size}")

        // Filtering by the show-all flag runs first and sorting second, so sorting only ever sees
        // the items that survived the filter.
        return sortedList
    }

    /**
     * 对支付方式聚合列表进行排序
     * 排序规则：
     * - 主项：至少有一个子项未被置灰的主项放在上方，其他主项放在下方
     * - 子项：其中未被置灰的子项放在上方，其他子项放在下方
     */
    private fun sortPaymentAggregateList(list: List<PaymentAggregate>): List<PaymentAggregate> {
        // Both steps use partition, which keeps the original relative order inside each group. The
        // sort therefore only lifts available items above greyed ones and never reorders within a
        // group.
        PayLogUtil.logInfoWithTag("PayTypesViewModel", "========== sortPaymentAggregateList 开始 ==========")
        PayLogUtil.logInfoWithTag("PayTypesViewModel", "排序前: 主项数量=${list.size}")

        // 第一步：对每个主项内部的子项进行排序
        val sortedListWithSortedChildren = list.mapIndexed { index, aggregate ->
            val sortedPayTypes = aggregate.payTypeList?.let { payTypes ->
                PayLogUtil.logInfoWithTag("PayTypesViewModel", "主项[$index] ${aggregate.aggregateName}: 子项数量=${payTypes.size}")

                // 将子项分为可用（disable=false）和置灰（disable=true）两组
                val (availableTypes, mutedTypes) = payTypes.partition { !it.disable }
                // Example: types A(disable=true), B(false), C(true), D(false) become [B, D, A, C].
                PayLogUtil.logInfoWithTag("PayTypesViewModel", "  可用子项=${availableTypes.size}, 置灰子项=${mutedTypes.size}")

                // 将可用的子项放在上方，置灰的子项放在下方
                val reorderedPayTypes = availableTypes + mutedTypes

                reorderedPayTypes.forEachIndexed { subIndex, channel ->
                    PayLogUtil.logInfoWithTag("PayTypesViewModel", "    [$subIndex] ${channel.paymentName} - disable=${channel.disable}")
                }

                // An aggregate whose payTypeList is null keeps a null list. Each aggregate is
                // rebuilt with the data-class copy, so the objects held in paymentAggregateList
                // are not replaced.
                reorderedPayTypes
            }

            // 创建返回新的 PaymentAggregate 对象，更新 payTypeList
            aggregate.copy(payTypeList = sortedPayTypes)
        }

        // 第二步：对主项进行排序
        // 将主项分为两组：至少有一个子项未被置灰的主项 & 所有子项都被置灰的主项
        val (aggregatesWithAvailableItems, aggregatesWithAllMutedItems) = sortedListWithSortedChildren.partition { aggregate ->
            val hasAvailable = aggregate.payTypeList?.any { !it.disable } ?: false
            PayLogUtil.logInfoWithTag("PayTypesViewModel", "主项 ${aggregate.aggregateName}: hasAvailable=$hasAvailable")
            // A null or empty payTypeList gives false, so such an aggregate is grouped with the
            // fully greyed ones.
            hasAvailable
        }

        PayLogUtil.logInfoWithTag("PayTypesViewModel", "主项排序结果: 可用主项=${aggregatesWithAvailableItems.size}, 全置灰主项=${aggregatesWithAllMutedItems.size}")

        // 返回排序好的列表：可用的主项在前，全置灰的主项在后
        val result = aggregatesWithAvailableItems + aggregatesWithAllMutedItems
        // Example: aggregates X(all greyed), Y(one available), Z(null list) come out as [Y, X, Z].
        PayLogUtil.logInfoWithTag("PayTypesViewModel", "排序后的主项顺序:")
        result.forEachIndexed { index, aggregate ->
            PayLogUtil.logInfoWithTag("PayTypesViewModel", "  [$index] ${aggregate.aggregateName}")
        }
        PayLogUtil.logInfoWithTag("PayTypesViewModel", "========== sortPaymentAggregateList 结束 ==========")
        return result
    }

    fun collectPaymentCodes(payReq: PayRequest, screenType: String, list: List<V2Channel>?): List<String> {
        // A null input list, or a null result from the use case, both produce an empty list.
        if (list != null) {
            PayTypesUseCase.collectPaymentCodes(list, payReq, screenType)?.let { return it }
        }
        return emptyList()
    }

    /**
     * 上报支付方式曝光埋点
     */
    fun reportChannelExposure(
        channel: V2Channel,
        payReq: PayRequest,
        screenType: String,
        accountSystemList: List<V2Channel>?,
        showSource: Int?
    ) {
        // When accountSystemList is null nothing is reported, whatever the channel is.
        accountSystemList?.let {
            PayTypesUseCase.reportChannelExposure(it, channel, payReq, screenType, showSource)
        }
    }
    // endregion

    // region 节点化打点
    /**
     * 上报支付trace
     */
    fun reportDradaRel(
        payRequest: PayRequest?,
        beginTime: Long,
        screenType: String
    ) {
        // This and the following report methods add no logic of their own and pass their arguments
        // straight to the use case.
        PayTypesUseCase.reportDradaRel(payRequest, beginTime, screenType)
    }

    /**
     * 上报支付链路日志
     */
    fun reportPayEntry(payReq: PayRequest) {
        PayTypesUseCase.reportPayEntry(payReq)
    }

    /**
     * 上传支持的支付方式列表
     */
    fun uploadChannels(channels: String, processToken: String) {
        // Unlike its neighbours, this goes to TradeTraceUploader directly rather than through
        // PayTypesUseCase.
        TradeTraceUploader.uploadChannels(channels, processToken)
    }

    /**
     * 上报异常信息
     */
    fun reportError(requestNo: String?, error: String?, payRequest: PayRequest) {
        PayTypesUseCase.reportError(requestNo, error, payRequest)
    }

    /**
     * 通用事件上报
     */
    fun reportEvent(eventName: String?, requestNo: String?) {
        PayTypesUseCase.reportEvent(eventName, requestNo)
    }

    /**
     * 上报营销信息打点
     */
    fun reportPromotionView(token: String, accountSystemList: List<V2Channel>?) {
        PayTypesUseCase.reportPromotionView(token, accountSystemList)
    }
    // endregion

    fun hasBankPlatform(): Boolean {
        // Reads the list from the LiveData's current Resource rather than paymentAggregateList, so
        // it follows whatever the last published result carries.
        return PayTypesUseCase.hasBankPlatform(v2PayTypesAggregateLiveData.value?.data?.paymentAggregateList)
    }

    /**
     * 结合是否展示全部支付方式，判断支付方式聚合列表的情况
     */
    fun hasMultipleAggregates(): Boolean {
        val shouldShowAll = _showAllLiveData.value ?: false
        // Uses the same show-all flag as getFilteredPaymentAggregateList, so both answer for the
        // same filtered view.
        return PayTypesUseCase.hasMultipleAggregates(paymentAggregateList, shouldShowAll)
    }

    /**
     * 应用置灰渠道逻辑
     * 判断哪些渠道需要置灰
     */
    fun applyChannelDisableLogic(
        channels: List<V2Channel>,
        isAttachChecked: Boolean,
        payRequest: PayRequest?,
        v2CombineOrderInfo: CombineOrderInfo?,
        isEnough: Boolean,
        limitMap: Map<String, String>,
        actualAmount: String
    ) {
        // The caller's channel objects are modified in place: every flag is first cleared, then
        // each channel is recomputed in list order.
        PayLogUtil.logInfoWithTag("PayTypesViewModel", "========== applyChannelDisableLogic ==========")
        PayLogUtil.logInfoWithTag("PayTypesViewModel", "参数: isAttachChecked=$isAttachChecked, isEnough=$isEnough")

        // 重置所有 disable 状态
        channels.forEach { it.disable = false }

        // 应用业务逻辑
        channels.forEachIndexed { index, channel ->
            val disable = isChannelDisabled(
                channel, isAttachChecked, payRequest, v2CombineOrderInfo,
                isEnough, limitMap, actualAmount
            )
            // The flag is written onto the caller's instance, so any list or LiveData holding that
            // same object sees the new value.
            channel.disable = disable
            PayLogUtil.logInfoWithTag("PayTypesViewModel", "  [$index] ${channel.paymentName} - disable=$disable")
        }
    }

    /**
     * 判断渠道是否应该置灰
     */
    private fun isChannelDisabled(
        channel: V2Channel,
        isAttachChecked: Boolean,
        payRequest: PayRequest?,
        v2CombineOrderInfo: CombineOrderInfo?,
        isEnough: Boolean,
        channelAmountMap: Map<String, String>?,
        currentAmount: String
    ): Boolean {
        // 按是否勾选签约加购位分别判断
        return if (!isAttachChecked) {
            // With the attach option unchecked, auto-renew, full coverage and limits decide; with
            // it checked, isDisabledForPay decides.
            isDisabledForNormal(channel, payRequest, isEnough, channelAmountMap, currentAmount)
        } else {
            isDisabledForPay(channel, v2CombineOrderInfo, channelAmountMap, currentAmount)
        }
    }

    /**
     * 勾选了签约加购位时的逻辑
     */
    private fun isDisabledForPay(
        channel: V2Channel,
        v2CombineOrderInfo: CombineOrderInfo?,
        channelAmountMap: Map<String, String>?,
        currentAmount: String
    ): Boolean {
        // With the attach option checked, a combine order whose transType is PAY goes through
        // limit checks. Any other transType, or a null combine order, falls to the
        // renewal-template check. With null combine info there are no templates, so every channel
        // is greyed.
        if (v2CombineOrderInfo != null && "PAY" == v2CombineOrderInfo.transType) {
            // 银行卡普通支付需要判断限额
            if ("bankplatform" == channel.paymentCode && "NORMAL_PAY" == channel.paymentType) {
                val bankCardInfo = channel.bankCardInfo
                if (bankCardInfo != null) {
                    // A missing limit places no cap, so only a provided limit can be exceeded. For
                    // example, amount 5000 with limitToday 10000 and limitMonth null stays
                    // enabled.
                    val limitToday = bankCardInfo.limitToday ?: Long.MAX_VALUE
                    val limitMonth = bankCardInfo.limitMonth ?: Long.MAX_VALUE
                    // An amount such as "12.50" is not a plain Long, so the bank-card cap is
                    // skipped and only the channel limit decides.
                    val amountLong = currentAmount.toLongOrNull()

                    // The comparison is strict: an amount of 10000 against limitToday 10000 stays
                    // enabled, while 10001 is greyed.
                    if (amountLong != null && (amountLong > limitToday || amountLong > limitMonth)) {
                        PayLogUtil.logDebugWithTag("PayTypesViewModel", "银行卡普通支付超限额 -> 置灰渠道: ${channel.paymentName}, amount=$amountLong, limitToday=$limitToday, limitMonth=$limitMonth")
                        return true
                    }
                }
            }
            // 判断渠道额度
            return if (ChannelManager.checkChannelLimit(channelAmountMap as MutableMap<String, String>, channel)) {
                // This runs even when the bank-card caps pass, so a card under its own caps can
                // still be greyed when checkChannelLimit returns true.
                PayLogUtil.logDebugWithTag("PayTypesViewModel", "非签约加购位且渠道超限额 -> 置灰渠道: ${channel.paymentName}")
                true
            } else {
                PayLogUtil.logDebugWithTag("PayTypesViewModel", "非签约加购位且渠道未超限额 -> 不置灰渠道: ${channel.paymentName}")
                false
            }
        }

        // 签约加购位需要支持签约
        val renewTemplates = v2CombineOrderInfo?.renewTemplates
        // A channel is enabled here only when some renewal template names its paymentCode and the
        // channel's type is not password-free pay.
        return if (!hasRenewTemplate(channel, renewTemplates)) {
            PayLogUtil.logDebugWithTag("PayTypesViewModel", "签约加购位但不支持签约 -> 置灰渠道: ${channel.paymentName}")
            true
        } else {
            PayLogUtil.logDebugWithTag("PayTypesViewModel", "签约加购位且支持签约 -> 不置灰渠道: ${channel.paymentName}")
            false
        }
    }

    /**
     * 未勾选签约加购位时的逻辑
     */
    private fun isDisabledForNormal(
        channel: V2Channel,
        payRequest: PayRequest?,
        isEnough: Boolean,
        channelAmountMap: Map<String, String>?,
        currentAmount: String
    ): Boolean {
        // 签约并支付时不置灰
        return if (null != payRequest && 1 == payRequest.mAutoRenew) {
            // Auto-renew (mAutoRenew == 1) takes priority: the channel stays enabled before
            // isEnough or any limit is looked at.
            PayLogUtil.logDebugWithTag("PayTypesViewModel", "签约并支付 -> 不置灰渠道: ${channel.paymentName}")
            false
        } else if (isEnough) {
            // When isEnough is true and auto-renew is off, every channel is greyed regardless of
            // limits.
            PayLogUtil.logDebugWithTag("PayTypesViewModel", "虚拟资产全抵扣 -> 置灰渠道: ${channel.paymentName}")
            true
        } else {
            // 检查银行卡限额
            if ("bankplatform" == channel.paymentCode && "NORMAL_PAY" == channel.paymentType) {
                val bankCardInfo = channel.bankCardInfo
                if (bankCardInfo != null) {
                    // Same bank-card rule as isDisabledForPay: a null limit places no cap, and an
                    // amount that does not parse as a Long skips this check.
                    val limitToday = bankCardInfo.limitToday ?: Long.MAX_VALUE
                    val limitMonth = bankCardInfo.limitMonth ?: Long.MAX_VALUE
                    val amountLong = currentAmount.toLongOrNull()

                    // Same strict comparison as above: only amounts above a provided cap grey the
                    // card.
                    if (amountLong != null && (amountLong > limitToday || amountLong > limitMonth)) {
                        PayLogUtil.logDebugWithTag("PayTypesViewModel", "银行卡普通支付超限额 -> 置灰渠道: ${channel.paymentName}, amount=$amountLong, limitToday=$limitToday, limitMonth=$limitMonth")
                        return true
                    }
                }
            }
            // 检查渠道额度
            if (ChannelManager.checkChannelLimit(channelAmountMap as MutableMap<String, String>, channel)) {
                // The channel limit is the last check, so it is the deciding one whenever the
                // bank-card rule did not already grey the channel.
                PayLogUtil.logDebugWithTag("PayTypesViewModel", "渠道超限额 -> 置灰渠道: ${channel.paymentName}")
                true
            } else {
                PayLogUtil.logDebugWithTag("PayTypesViewModel", "渠道未超限额 -> 不置灰渠道: ${channel.paymentName}")
                false
            }
        }
    }

    /**
     * 判断渠道是否有对应的续费模板
     */
    private fun hasRenewTemplate(channel: V2Channel, renewTemplates: List<Templates>?): Boolean {
        if (renewTemplates != null) {
            for (template in renewTemplates) {
                // Templates with an empty payType are skipped, so they never match any channel.
                if (template.payType.isNotEmpty()) {
                    // Example: a template with payType "x" matches a channel with paymentCode "x"
                    // of type NORMAL_PAY, but not one of type FREEPWD_PAY.
                    if (template.payType == channel.paymentCode && channel.paymentType != PaymentType.FREEPWD_PAY.type) {
                        return true
                    }
                }
            }
        }
        // A null template list or no matching template gives false, and isDisabledForPay then
        // greys the channel.
        return false
    }
}
