/*
 * Holds the screen state for a coin recharge page as MutableLiveData fields and passes network
 * requests, reports and receiver registration through to TradeReportUseCase. Amount selection is
 * the only logic kept here: selectCoinItem keeps a single checked item in coinItemList and clears
 * any EditType(1) item when another kind is picked, and updateCoinValue pushes a new count for an
 * EditType(1) selection back through that same path. zipLiveData merges four request LiveData into
 * one Quadruple stream that starts emitting only once every source has delivered a non-null value.
 */
package com.oplus.pay.trade.viewmodel

import android.app.Activity
import android.content.BroadcastReceiver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cocoins.CoCoinsBalanceParam
import cocoins.CoCoinsConfigParam
import com.oplus.pay.basic.Resource
import com.oplus.pay.marketing.model.request.CoinBannerParam
import com.oplus.pay.marketing.model.response.CoinBannerInfo
import com.oplus.pay.marketing.model.response.CoinBannerResponse
import com.oplus.pay.order.model.request.CocoCoinRechargeInfo
import com.oplus.pay.order.model.response.CocoinRechargeResponse
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.subscription.model.response.CoCoinsBalance
import com.oplus.pay.subscription.model.response.CoCoinsConfig
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.model.response.PrePayInfo
import com.oplus.pay.trade.ui.cocoin.adapter.CoinItem
import com.oplus.pay.trade.ui.cocoin.adapter.EditType
import com.oplus.pay.trade.usecase.TradeReportUseCase

class CocoinRechargeViewModel : ViewModel() {

    val payRequestData = MutableLiveData<PayRequest?>(null)                     // 支付参数
    val messageData = MutableLiveData<String?>(null)
    val configData = MutableLiveData<CoCoinsConfig?>(null)
    /**
     * Holds the same object that sits in coinItemList, so selectCoinItem and updateCoinValue
     * change the list entry in place through it.
     */
    internal val selectedCoinItem = MutableLiveData<CoinItem?>()                         // 选中的金额item
    internal val coinItemList = MutableLiveData<List<CoinItem>?>(null)                   // 全部金额列表
    val retryCountData = MutableLiveData<Int?>(null)
    val loadingData = MutableLiveData(false)

    val processingData = MutableLiveData(false)
    val enabledData = MutableLiveData(false)
    val jumpUrlData = MutableLiveData<String?>(null)
    private val reservedFlagData = MutableLiveData(false)
    private val reservedStateData = MutableLiveData(false)
    val btnEnabledData = MutableLiveData(false)
    val checkedData = MutableLiveData(false)
    val visibleData = MutableLiveData(false)
    val clickableData = MutableLiveData(false)
    val bannerInfo = MutableLiveData<CoinBannerInfo?>(null)                     // BANNER详细信息
    val cocoinBalance = MutableLiveData<String?>(null)
    val balanceLoaded = MutableLiveData(false)
    val configLoaded = MutableLiveData(false)
    val protocolLoaded = MutableLiveData(false)
    val noticeLoaded = MutableLiveData(false)
    val isRechargeOrdered = MutableLiveData(false)
    /** The agreement box's COUICheckBox state; 2 (SELECT_ALL) means agreed. */
    val protocolCheckState = MutableLiveData(0)

    /**
     * Supplies the token argument that startPay passes to reportPayEvent.
     */
    private fun getCurrentToken(): String = TradeReportUseCase.getHostPlatform()

    fun reportKebiAuthFail(token: String, msg: String) { TradeReportUseCase.reportKebiAuthFail(token, msg) }
    fun reportKebiRechargeServe(token: String) { TradeReportUseCase.reportKebiRechargeServe(token) }

    /**
     * Acts only when the current selection is of type EditType(1) and the count really changed.
     * For example, with the selection at 10f, a call with 25f sets 25f and reselects the item, so
     * observers of selectedCoinItem see the new count. A second call with 25f does nothing.
     */
    fun updateCoinValue(coinCount: Float) {
        selectedCoinItem.value?.let {
            if (it.type == EditType(1) && it.coinCount != coinCount) {
                it.coinCount = coinCount
                // Reselecting the same object still notifies observers, because setting a
                // MutableLiveData value dispatches even when the object is unchanged.
                selectCoinItem(it)
            }
        }
    }

    fun reportKebiNoBalance(token: String) { TradeReportUseCase.reportKebiNoBalance(token) }
    fun reportKebiNoProtocol(token: String) { TradeReportUseCase.reportKebiNoProtocol(token) }
    fun reportKebiOrderFail(token: String, msg: String) { TradeReportUseCase.reportKebiOrderFail(token, msg) }
    fun reportKebiOrderSuccess(token: String) { TradeReportUseCase.reportKebiOrderSuccess(token) }

    /**
     * Click entry point that goes through the same selection path as updateCoinValue.
     */
    internal fun onCoinItemClicked(coinItem: CoinItem) {
        selectCoinItem(coinItem)
    }

    fun reportKebiRechargeBanner(token: String, trackId: String) {
        TradeReportUseCase.reportKebiRechargeBanner(token, trackId)
    }

    fun reportKebiRechargeBannerClick(token: String, trackId: String, jumpUrl: String) {
        TradeReportUseCase.reportKebiRechargeBannerClick(token, trackId, jumpUrl)
    }

    fun reportKebiRechargeClick(token: String, kebiBalance: String, kebiRecharge: String, isAction: String) {
        TradeReportUseCase.reportKebiRechargeClick(token, kebiBalance, kebiRecharge, isAction)
    }

    fun reportKebiRechargePage(token: String) {
        TradeReportUseCase.reportKebiRechargePage(token)
    }

    fun reportKebiRechargeManual(token: String) {
        TradeReportUseCase.reportKebiRechargeManual(token)
    }

    fun reportKebiAuthSuccess(token: String) {
        TradeReportUseCase.reportKebiAuthSuccess(token)
    }

    fun startPrePay(prePayParam: PrePayInfo, payParameters: PayRequest) {
        TradeReportUseCase.fillPayRequest(prePayParam, payParameters)
    }

    /**
     * Unlike the other report methods, the caller passes no token here; getCurrentToken supplies
     * it.
     */
    fun startPay(payParameters: PayRequest, payType: String, traceId: String?) {
        TradeReportUseCase.reportPayEvent(payParameters, payType, getCurrentToken(), traceId)
    }

    fun reportPayOutcome(enableDcs: String, payRequest: PayRequest, outcomesCode: OutcomesCode, traceId: String?, flag: Boolean) {
        TradeReportUseCase.reportOutcomes(enableDcs, payRequest, outcomesCode, traceId, flag)
    }

    fun reportRechargeAgreementDialog(token: String, kebiBalance: String, kebiRecharge: String) {
        TradeReportUseCase.reportRechargeAgreementDialog(token, kebiBalance, kebiRecharge)
    }

    fun reportRechargeAgreementDialogClick(token: String, kebiBalance: String, kebiRecharge: String, btnId: String) {
        TradeReportUseCase.reportRechargeAgreementDialogClick(token, kebiBalance, kebiRecharge, btnId)
    }

    fun requestSign(token: String?, signOrder: String) {
        TradeReportUseCase.reportSignOrder(token, signOrder)
    }

    fun rotateKey(newKey: String, oldKey: String?, traceId: String?) {
        TradeReportUseCase.reportKeyUpdate(newKey, oldKey, traceId)
    }

    fun registerOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        TradeReportUseCase.registerOutcomesReceiver(activity, outComesReceiver)
    }

    fun unregisterOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        TradeReportUseCase.unregisterOutcomesReceiver(activity, outComesReceiver)
    }

    /**
     * 选中具体的金额item
     */
    internal fun selectCoinItem(coinItem: CoinItem) {
        // Unchecks the old item before checking the new one. When the same item is passed in
        // again, it is briefly unchecked and then checked, so it ends up checked.
        selectedCoinItem.value?.run { isChecked = false }
        coinItem.isChecked = true
        // Assigning after isChecked is set means observers always receive an item that is already
        // checked.
        selectedCoinItem.value = coinItem

        // Does nothing while the list is still null.
        coinItemList.value?.let {
            // When a preset amount is chosen, every EditType(1) item holding a positive count is
            // reset to 0f and unchecked. For example, an edit item at 50f becomes 0f and
            // unchecked, while an edit item already at 0f is skipped by the filter. The list is
            // changed in place and not reassigned, so only observers of selectedCoinItem are
            // notified.
            if (coinItem.type != EditType(1)) {
                // 其它金额时，为编辑框重置
                it.filter { coin ->
                    coin.type == EditType(1) && coin.coinCount > 0f
                }.forEach { edit ->
                    edit.coinCount = 0f
                    edit.isChecked = false
                }
            }
        }
    }

    /**
     * 请求余额查询
     */
    fun requestCoinsBalance(param: CoCoinsBalanceParam): LiveData<Resource<CoCoinsBalance>> =
        TradeReportUseCase.getCoCoinsBalance(param)

    /**
     * 请求配置查询
     */
    fun requestCoinsConfig(param: CoCoinsConfigParam): LiveData<Resource<CoCoinsConfig>> =
        TradeReportUseCase.getCoCoinsConfig(param)

    /**
     * 请求banners列表
     */
    fun requestCoinBanner(coinBannerParam: CoinBannerParam): LiveData<Resource<CoinBannerResponse>> =
        TradeReportUseCase.getCoinBanner(coinBannerParam)

    /**
     * 请求充值接口
     */
    fun requestCocoinRecharge(
        userToken: String, amount: Int, countryCode: String, productName: String
    ): LiveData<Resource<CocoinRechargeResponse>> {
        // Arguments go to CocoCoinRechargeInfo in this positional order, so their order must match
        // its constructor.
        val info = CocoCoinRechargeInfo(
            userToken,
            amount,
            countryCode,
            productName
        )
        // Returns the use case's LiveData directly, so the caller's observer receives the recharge
        // result and nothing is stored in this view model.
        return TradeReportUseCase.cocoCoinRecharge(info)
    }

    /**
     * 四个数据源均有值后合并发送
     */
    fun <A, B, C, D> zipLiveData(
        first: LiveData<A>,
        second: LiveData<B>,
        third: LiveData<C>,
        fourth: LiveData<D>,
    ): LiveData<Quadruple<A, B, C, D>> {
        // The mediator only listens to its sources while it is itself observed. The four last*
        // variables are captured by the lambdas below, and each one keeps the latest value from
        // its own source.
        val result = MediatorLiveData<Quadruple<A, B, C, D>>()
        var lastA: A? = null
        var lastB: B? = null
        var lastC: C? = null
        var lastD: D? = null

        // Each callback records its own source's value, then checks all four. For example, if A, B
        // and C have arrived but D has not, nothing is emitted; once D arrives the first Quadruple
        // goes out. After that, any single change emits again with the latest values of the other
        // three.
        val onFirstChanged: (A?) -> Unit =
            { value -> lastA = value
                emitCombinedIfReady(lastA, lastB, lastC, lastD, result)
            }
        result.addSource(first) { o -> onFirstChanged(o) }
        val onSecondChanged: (B?) -> Unit =
            { value -> lastB = value
                emitCombinedIfReady(lastA, lastB, lastC, lastD, result)
            }
        result.addSource(second) { o -> onSecondChanged(o) }
        val onThirdChanged: (C?) -> Unit =
            { value -> lastC = value
                emitCombinedIfReady(lastA, lastB, lastC, lastD, result)
            }
        result.addSource(third) { o -> onThirdChanged(o) }
        val onFourthChanged: (D?) -> Unit =
            { value -> lastD = value
                emitCombinedIfReady(lastA, lastB, lastC, lastD, result)
            }
        result.addSource(fourth) { o -> onFourthChanged(o) }
        // If a source later emits null, its last* value becomes null and emissions stop until that
        // source gives a non-null value again. The result keeps its previous Quadruple while
        // emissions are stopped.
        return result
    }

    companion object {

        /**
         * Receives the current values as parameters rather than reading the view model, so it
         * depends on no instance state.
         */
        private fun <A, B, C, D> emitCombinedIfReady(
            first: A?,
            second: B?,
            third: C?,
            fourth: D?,
            result: MediatorLiveData<Quadruple<A, B, C, D>>,
        ) {
            // Quadruple is only built from four non-null values, which is why the zipped stream
            // never emits partial data.
            if (first != null && second != null && third != null && fourth != null) {
                result.value = Quadruple(first, second, third, fourth)
            }
        }
    }
}
