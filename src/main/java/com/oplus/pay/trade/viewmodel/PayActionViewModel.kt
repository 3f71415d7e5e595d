/*
 * Holds the pay button's display state and the ids of an asynchronous payment, and starts a
 * payment by gathering values from a card provider into a PayHelper. The pay request id, contract
 * code and channel code each live in their own LiveData. Each setter for them first writes the new
 * value, then persists a snapshot of all three with the order id and tokens from the given
 * PayRequest, so the flow can be restored after the page restarts. Text formatting, button labels,
 * recharge popup queries and tracking are forwarded unchanged to PayActionUseCase; getPayTitle
 * also passes the source stored by setSource.
 */
package com.oplus.pay.trade.viewmodel

import android.app.Activity
import android.content.res.Configuration
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.payment.state.PaymentStatePersistenceManager
import app.pay.card.PayCardProvider
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.model.response.FreePwdInfo
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.marketing.model.response.CashierFooterInfo
import com.oplus.pay.marketing.model.response.RechargePopupInfoResponse
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.usecase.PayActionUseCase
import com.oplus.pay.trade.utils.PayHelper

/**
 * 支付动作相关的 ViewModel
 * 负责支付按钮状态、支付控制
 */
class PayActionViewModel : ViewModel() {
    
    // ===== LiveData 声明 =====
    val payActionState = MutableLiveData<Boolean?>(null)
    
    /**
     * Read by createV2ChannelFromFooterInfo. When the source is "marketing_banner", this must be
     * filled before startPay, otherwise the payment receives a null channel.
     */
    val footerInfo = MutableLiveData<CashierFooterInfo?>(null)
    
    /**
     * Private mutable holders are exposed only as read-only LiveData, so outside code changes them
     * through setVisible and setAmount. Visibility starts as false and the amount as the string
     * "0".
     */
    private val visibleState = MutableLiveData<Boolean>(false)
    val visible: LiveData<Boolean> = visibleState
    
    private val amountState = MutableLiveData<String>("0")
    val amount: LiveData<String> = amountState
    
    // 异步支付流程状态
    private val payRequestId = MutableLiveData<String?>()
    /**
     * Together with payRequestId these form the persisted snapshot. savePaymentState reads all
     * three at once, so a field not yet set is saved as null.
     */
    private val contractCode = MutableLiveData<String?>()
    private val channelCode = MutableLiveData<String?>()

    
    /**
     * A plain field, not LiveData: it steers startPay's channel choice and getPayTitle, and
     * changing it notifies no observer.
     */
    private var source: String? = null
    
    // ===== Getter 方法 =====
    fun getPayRequestIdLiveData(): LiveData<String?> = payRequestId
    /**
     * Expose the ids read-only; callers change them only through the setters, which also persist
     * them.
     */
    fun getChannelCodeLiveData(): LiveData<String?> = channelCode
    fun getContractCodeLiveData(): LiveData<String?> = contractCode
    
    // ===== 持久化相关方法 =====
    /**
     * 保存支付信息用于页面重启后恢复（统一入口）
     */
    private fun savePaymentState(payRequest: PayRequest?) {
        // Nothing is saved unless the request carries a non-empty process token; a null PayRequest
        // counts as empty.
        val processToken = payRequest?.processToken
        PayLogUtil.logInfoWithTag("ShareStatusViewModel", "savePaymentStateToPersistence: start, hasProcessToken=${!processToken.isNullOrEmpty()}")
        
        if (processToken.isNullOrEmpty()) {
            PayLogUtil.logWarnWithTag("ShareStatusViewModel", "savePaymentStateToPersistence: processToken is empty, skip saving")
            return
        }
        
        // Reads the current LiveData values rather than parameters, so whichever setter calls
        // this, the full latest trio is written. For example, after setChannelCode("x") with a
        // request id set earlier, both the id and "x" are saved.
        val currentPayRequestId = payRequestId.value
        val currentContractCode = contractCode.value
        val currentChannelCode = channelCode.value
        val businessOrderId = payRequest?.mPartnerOrder
        val prePayToken = payRequest?.prePayToken
        
        PayLogUtil.logInfoWithTag("ShareStatusViewModel", "savePaymentStateToPersistence: data to save - payRequestId=$currentPayRequestId, contractCode=$currentContractCode, channelCode=$currentChannelCode, businessOrderId=$businessOrderId, hasPrePayToken=${!prePayToken.isNullOrEmpty()}")
        
        // Failures from the persistence manager are logged and swallowed, so no setter throws
        // because saving failed.
        try {
            PaymentStatePersistenceManager.savePaymentStateForRestart(
                processToken, 
                currentPayRequestId, 
                currentContractCode, 
                currentChannelCode, 
                businessOrderId, 
                prePayToken
            )
            PayLogUtil.logInfoWithTag("ShareStatusViewModel", "savePaymentStateToPersistence: save completed successfully")
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("ShareStatusViewModel", "savePaymentStateToPersistence: save failed" + e.message)
        }
    }
    
    fun setAmount(amount: String) {
        // Uses setValue, so these setters must run on the main thread, since LiveData throws
        // otherwise.
        this.amountState.value = amount
    }
    
    fun setVisible(visible: Boolean) {
        this.visibleState.value = visible
    }
    
    fun setSource(source: String?) {
        this.source = source
    }
    
    /**
     * Assigns before saving so the snapshot includes the new id; setChannelCode and
     * setContractCode keep the same order.
     */
    fun setPayRequestId(payRequestId: String?, payReq: PayRequest) {
        this.payRequestId.value = payRequestId
        
        // 统一处理持久化逻辑
        savePaymentState(payReq)
        PayLogUtil.logInfoWithTag("PayActionViewModel", "setPayRequestId: $payRequestId")
    }
    
    /**
     * 根据 CashierFooterInfo 创建 V2Channel 对象
     */
    fun createV2ChannelFromFooterInfo(): V2Channel? {
        // Returns null when there is no footer info, or when either its payment code or payment
        // type is null or empty. Otherwise it returns a channel carrying just those two fields and
        // a free-password info marked "NO" with no limits.
        val cashierFooterInfo = footerInfo.value
        if (cashierFooterInfo == null) {
            PayLogUtil.logWarnWithTag("PayActionViewModel", "createV2ChannelFromFooterInfo: cashierFooterInfo is null")
            return null
        }
        
        val paymentCode = cashierFooterInfo.paymentCode
        val paymentType = cashierFooterInfo.paymentType
        
        if (paymentCode.isNullOrEmpty() || paymentType.isNullOrEmpty()) {
            PayLogUtil.logWarnWithTag("PayActionViewModel", "createV2ChannelFromFooterInfo: paymentCode or paymentType is empty, paymentCode=$paymentCode, paymentType=$paymentType")
            return null
        }
        
        // 创建一个简单的 V2Channel 对象，只包含必要的信息
        val freePwdInfo = FreePwdInfo(
            isSigned = "NO", // 默认不开启免密
            limitAmount = null,
            limitToday = null,
            limitMonth = null
        )
        
        // Any exception while building the channel is logged and turned into null, so callers see
        // the same result as for missing data.
        return try {
            V2Channel().apply {
                this.freePwdInfo = freePwdInfo
                this.paymentCode = paymentCode
                this.paymentType = paymentType
            }.also {
                PayLogUtil.logInfoWithTag("PayActionViewModel", "createV2ChannelFromFooterInfo: created V2Channel with paymentCode=$paymentCode, paymentType=$paymentType")
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("PayActionViewModel", "createV2ChannelFromFooterInfo: failed to create V2Channel, paymentCode=$paymentCode, paymentType=$paymentType, error=${e.message}")
            null
        }
    }
    
    /**
     * 开始支付流程（统一入口）
     */
    fun startPay(
        activity: Activity,
        viewLifecycleOwner: LifecycleOwner,
        elementId: String?,
        isLoading: MutableLiveData<Boolean>?,
        cardProvider: PayCardProvider?
    ): String {
        // ACROSSSCREEN is chosen only when the activity is in landscape and the device counts as
        // large screen. Portrait on a large screen, or landscape on a small one, gives FULLSCREEN.
        // Null resources or configuration give a null orientation, which is treated as not
        // landscape.
        val orientation = activity.resources?.configuration?.orientation
        val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        val screenType = if (isLandscape && DeviceInfoHelper.isLargeScreen(AppContext.appContext)) {
            ScreenType.ACROSSSCREEN.type
        } else {
            ScreenType.FULLSCREEN.type
        }
        
        // Requires a card provider with a non-null payRequest, since the !! throws otherwise.
        // Missing cards fall back per argument to false, null, "0" or 0. The string from
        // startPayment is returned as is, and this ViewModel is handed to the helper.
        return PayHelper(
            cardProvider?.payRequest!!,
            activity,
            viewLifecycleOwner,
            screenType,
            cardProvider.buyPlaceCard?.isPlaceSelected() ?: false,
            // 来源为营销横幅时，需要根据footerInfo创建V2Channel对象
            if (source == "marketing_banner") {
                // Uses the channel built from footerInfo, which may be null. Any other source,
                // including null, takes the channel selected on the pay types card.
                createV2ChannelFromFooterInfo()
            } else {
                cardProvider.payTypesCard?.selectedChannel
            },
            cardProvider.payInfoCard?.getVoucher(),
            cardProvider.buyPlaceCard?.combineOrderInfo,
            cardProvider.calculateCard?.actualAmount ?: "0",
            cardProvider.calculateCard?.voucherUseAmount ?: 0,
            // The card's voucher deduction (voucherUseAmount reads its voucherCount) and whether coins are deducted.
            cardProvider.calculateCard?.voucherUseAmount ?: 0,
            (cardProvider.calculateCard?.kebiAmount ?: 0) > 0,
            cardProvider.payInfoCard?.isVoucherApplied ?: false,
            cardProvider.payInfoCard?.assets,
            cardProvider.payInfoCard?.totalAmount,
            cardProvider.payInfoCard?.discount,
            elementId,
            isLoading,
            this
        ).startPayment(null)
    }
    
    /**
     * 上报支付时的行为
     */
    fun reportPayAction(payRequest: PayRequest?, type: String, eventType: String?) {
        PayActionUseCase.traceActionClick(payRequest, type, eventType)
    }
    
    /**
     * 上报支付后的状态
     */
    fun reportPayStatus(payRequest: PayRequest?, resultType: String?) {
        PayActionUseCase.traceActionView(payRequest, resultType)
    }
    
    /**
     * 格式化优惠合计信息
     * 委托给PayActionUseCase处理业务逻辑
     */
    fun formatPayInfo(
        amount: Int,
        paymentAmount: Int,
        balance: Int,
        balanceSelected: Boolean,
        allowBalance: Boolean,
        highestRedemptionAmount: Int,
        paymentableAmount: Int
    ): String {
        // A pure pass-through. The argument order must match getTotalDeductionText's, since most
        // of these are Int and a swap would still compile.
        return PayActionUseCase.getTotalDeductionText(
            amount,
            paymentAmount,
            balance,
            balanceSelected,
            allowBalance,
            highestRedemptionAmount,
            paymentableAmount
        )
    }
    
    /**
     * 格式化金额数据
     * 委托给PayActionUseCase处理业务逻辑
     */
    fun formatAmount(actualAmount: String): String {
        // The use case receives the raw actual amount string unchanged and produces the display
        // text.
        return PayActionUseCase.formatAmount(actualAmount)
    }
    
    /**
     * 根据选择的渠道获取支付按钮文字
     * 委托给PayActionUseCase处理业务逻辑
     */
    fun buildPayText(
        payRequest: PayRequest,
        channel: V2Channel?,
        isSubscription: Boolean?
    ): String {
        return PayActionUseCase.getPayButtonText(payRequest, channel, isSubscription)
    }
    
    /**
     * 获取支付按钮标题
     * 委托给PayActionUseCase处理业务逻辑
     */
    fun getPayTitle(isSubscription: Boolean?): String {
        // Uses the stored source, so setSource should run first to get the label for that source.
        return PayActionUseCase.getGoPayText(source, isSubscription)
    }
    
    /**
     * 异步获取充值气泡信息
     * 委托给PayActionUseCase处理业务逻辑
     */
    fun queryRechargePopup(payRequest: PayRequest): LiveData<Resource<RechargePopupInfoResponse>> {
        // Returns the use case's LiveData directly; the caller must observe it to receive the
        // popup result.
        return PayActionUseCase.getRechargePopupInfo(payRequest)
    }
    
    /**
     * 检查是否为签约支付
     * 委托给PayActionUseCase处理业务逻辑
     */
    fun isPayEnabled(onPayTypeInfoUse: Boolean?, onPayPackageName: String?): Boolean {
        // Returns the use case's isSignAndPay result for the two values as given.
        return PayActionUseCase.isSignAndPay(onPayTypeInfoUse, onPayPackageName)
    }
    
    /**
     * 上报数据
     * 委托给PayActionUseCase处理业务逻辑
     */
    fun trackScreenPayment(
        payRequest: PayRequest?,
        screenType: String,
        coinCount: String,
        payType: String
    ) {
        PayActionUseCase.traceCoinScreen(payRequest, screenType, coinCount, payType)
    }
    
    fun trackAssetsPayment(
        payReq: PayRequest,
        assets: V2Assets?,
        screenType: String,
        payType: String,
        placement: String?,
        isQuick: String
    ) {
        PayActionUseCase.traceSignPayShow(
            payReq,
            assets,
            screenType,
            payType,
            placement,
            isQuick
        )
    }
    
    /**
     * 支付状态上报
     * 委托给PayActionUseCase处理业务逻辑
     */
    fun reportPayResult(
        payRequest: PayRequest?,
        eventName: String?,
        status: String?
    ) {
        PayActionUseCase.traceTransactionConfirm(payRequest, eventName, status)
    }
    
    fun trackPayType(
        payRequest: PayRequest?,
        screenType: String,
        status: String?,
        payType: String
    ) {
        // The use case takes payType before status, the reverse of this method's parameter order.
        PayActionUseCase.traceScreenPayType(payRequest, screenType, payType, status)
    }
    
    fun trackClickEvent(
        payRequest: PayRequest?,
        screenType: String,
        clickType: String
    ) {
        PayActionUseCase.traceClick(payRequest, screenType, clickType)
    }
    
    fun trackScreenView(
        payRequest: PayRequest?,
        screenType: String
    ) {
        PayActionUseCase.traceScreen(payRequest, screenType)
    }
    
    /**
     * Follows the same assign-then-save order as setPayRequestId. Passing null clears the channel
     * code, and that null is included in the saved snapshot.
     */
    fun setChannelCode(channelCode: String?, payReq: PayRequest) {
        this.channelCode.value = channelCode
        
        // 统一处理持久化逻辑
        savePaymentState(payReq)
        PayLogUtil.logInfoWithTag("ShareStatusViewModel", "setChannelCode: $channelCode")
    }
    
    fun setContractCode(contractCode: String?, payReq: PayRequest) {
        // Assigned before saving so the persisted contract code is the one just passed in.
        this.contractCode.value = contractCode
        
        // 统一处理持久化逻辑
        savePaymentState(payReq)
        PayLogUtil.logInfoWithTag("ShareStatusViewModel", "setContractCode: $contractCode")
    }
    
}
