/*
 * Holds the LiveData state for a payment container screen and hands most work to one
 * PayTradeUseCase instance. Several methods only upload a tracking event, whatever their names
 * suggest: submitPayment, prepareOrder, queryOrder and refreshOrder. Marketing data arrives by two
 * routes. loadMarketingResource merges use-case sources into marketingResource, while
 * updateScreenState drives marketingActionResult through a switchMap. The setters assign value
 * directly, so they must be called on the main thread.
 */
package com.oplus.pay.trade.viewmodel

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.marketing.model.response.ExitInfoParam
import com.oplus.pay.marketing.model.response.MarketingActionResponse
import com.oplus.pay.marketing.model.response.MarketingResource
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.usecase.PayResultBroadCastMgr
import com.oplus.pay.trade.usecase.PayTradeUseCase

/**
 * Des 容器ViewModel
 */
class ContainerViewModel : ViewModel() {

    /**
     * Every method here shares this one use case, which lives as long as the ViewModel.
     */
    private val payUseCase = PayTradeUseCase()
    //校验中
    val processing = MutableLiveData<Boolean>(false)
    val voucherVisible = MutableLiveData<Boolean>()
    val exitDialogVisible = MutableLiveData<Boolean>()
    private val selectVoucherBack = MutableLiveData<Boolean>()
    /**
     * Read-only view of selectVoucherBack, which only updateSelectVoucherBack writes.
     */
    fun selectVoucherBackData(): LiveData<Boolean> = selectVoucherBack
    fun updateSelectVoucherBack(isBack: Boolean) { selectVoucherBack.value = isBack }
    //营销资源
    private val _marketingResource = MediatorLiveData<Resource<MarketingResource>>()
    /**
     * Exposed read-only, so only loadMarketingResource can feed the mediator.
     */
    val marketingResource: LiveData<Resource<MarketingResource>> get() = _marketingResource
    // 营销请求
    private val marketingRequest = MutableLiveData<PayRequest>()
    // 屏幕状态
    private val screenType = MutableLiveData<String>()
    //营销种草
    val marketingActionResult: LiveData<Resource<MarketingActionResponse>> = marketingRequest.switchMap {
        // Runs each time marketingRequest changes while an observer is active. screenType is read
        // at that moment with !!, so a request posted before any screen type is set throws a
        // NullPointerException.
        payUseCase.getMarketingAction(it,screenType.value!!)
    }

    /**
     * Starts at false, so observers see "not shown" before setDialogShown is ever called.
     */
    private val _dialogIsShow=MutableLiveData(false)
    val dialogShownData: LiveData<Boolean> = _dialogIsShow

    // 资产
    private val assets = MutableLiveData<Resource<V2Assets>>()

    //充值更新数据
    private val _rechargeUpdatRequest  = MutableLiveData<PayRequest>()
    val rechargeUpdatRequest : LiveData<PayRequest> = _rechargeUpdatRequest


    /**
     * Has no initial value, so observers receive nothing until setProgress is first called.
     */
    private val _progressLive= MutableLiveData<Int>()
    val progressData: LiveData <Int> =_progressLive

    fun setProgress(progress:Int) {
        _progressLive.value=progress
    }


    /**
     * Only uploads a submit trace; no payment is started here.
     */
    fun submitPayment(payReq: PayRequest,) {

        payUseCase.uploadSubmitTrace(payReq)
    }

    /**
     * Only uploads the app-start trace for this request and screen type.
     */
    fun prepareOrder(payReq: PayRequest,screenType:String ) {

        payUseCase.uploadAppStartTrace(payReq,screenType)
    }

    /**
     * Pair this with unregisterResultReceiver, passing the same manager and context.
     */
    fun registerResultReceiver(localBroadCastMgr: PayResultBroadCastMgr, context: Context) {

        payUseCase.registerPayResultReceiver(localBroadCastMgr,context)
    }

    /**
     * Only uploads the settings-jump trace; no order is queried here.
     */
    fun queryOrder(payReq: PayRequest,) {

        payUseCase.uploadTradeCenterJumpSettingTrace(payReq)
    }

    /**
     * The use case builds the exit dialog's listener; the three callbacks return control to the
     * screen to prompt about a voucher, go back normally, or set a marketing action.
     */
    fun createExitClickListener(
        exitInformation: ExitInfoParam,
        payReq: PayRequest,
        screenType: String,
        combineOrderData: CombineOrderInfo?,
        assets: V2Assets?,
        alertQuitSelectVoucher: (Voucher) -> Unit,
        normalBack: () -> Unit,
        setMarketingAction: () -> Unit
    ): DialogInterface.OnClickListener = payUseCase.createExitClickListener(
        exitInformation,
        payReq,
        screenType,
        combineOrderData,
        assets,
        alertQuitSelectVoucher,
        normalBack,
        setMarketingAction
    )

    /**
     * The use case builds the whole Bundle from these values; deeplink may be null.
     */
    fun buildArguments(
        payReq: PayRequest, actualAmount: String, deeplink: String?,
        isNext: Boolean, screenType: String
    ): Bundle = payUseCase.buildSettingsBundle(payReq, actualAmount, deeplink, isNext, screenType)

    fun refreshOrder(payReq: PayRequest) {

        // Only uploads the order trace.
        payUseCase.uploadOrderTrace(payReq = payReq)
    }

    /**
     * 查询营销资源组件
     */
    fun loadMarketingResource(request: PayRequest, isBeforePayment: Boolean,screenType: String) {

        // A source is requested on every call, so repeated calls attach one source each.
        val marketingResourceSource = payUseCase.getMarketingResource(request, isBeforePayment,screenType)
        // Every emission, loading states included, is copied into the mediator, so observers also
        // see progress.
        _marketingResource.addSource(marketingResourceSource) {
            _marketingResource.value = it
            when (it.status) {
                // Once a final status arrives, the source is detached so it stops writing. A call
                // made while an earlier source is still loading leaves both attached, and they
                // write in whatever order they emit.
                Status.SUCCESS -> _marketingResource.removeSource(marketingResourceSource)
                Status.ERROR -> _marketingResource.removeSource(marketingResourceSource)
                else -> Unit
            }
        }

    }

    fun loadAssets(payReq: PayRequest,screenType: String) {

        // Delegates to submitOutcomes with the request and screen type.
        payUseCase.submitOutcomes(payReq,screenType)
    }

    fun trackDialogClick(
        payReq: PayRequest,
        screenType: String,
        dialogClickType: String,
        from: String,
        trackId: String,
    ) {

        payUseCase.uploadDialogClickTrace(payReq, screenType, dialogClickType,from, trackId)
    }

    fun trackDialogShow(
        payReq: PayRequest,
        screenType: String,
        isServiceInformation: String,
        dialogContent: String,
        dialogVoucherId: String,
        from: String,
        trackId: String,
    ) {

        payUseCase.uploadDialogShowTrace(payReq, screenType, isServiceInformation, dialogContent, dialogVoucherId, from, trackId)
    }

    fun trackPayment(payReq: PayRequest,screenType: String) {

        payUseCase.uploadPayCenterTimeTrace(payReq,screenType)
    }

    fun unregisterResultReceiver(localBroadCastMgr: PayResultBroadCastMgr, context: Context) {

        // Reverses registerResultReceiver.
        payUseCase.unregisterPayResultReceiver(localBroadCastMgr,context)
    }

    fun setDialogShown(isShown:Boolean) {

         _dialogIsShow.value=isShown
    }

    fun updateScreenState(payReq: PayRequest,screenType: String){
        // This must be written before marketingRequest, because the switchMap reads
        // screenType.value!! as soon as the request changes.
        this.screenType.value = screenType
        marketingRequest.value = payReq
    }
    fun setPayRequest(payRequest: PayRequest?){
        // A null request is accepted and passed on to observers as is.
        _rechargeUpdatRequest.value=payRequest
    }
}
