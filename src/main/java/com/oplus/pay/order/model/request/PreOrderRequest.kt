/*
 * Copies a PreOrderParam into flat, read-only fields and then signs itself. The init block runs
 * after every property initializer above it, so signing sees all the copied values. bizExt and
 * channelBizExt are not copied. The object fields carry signing's Unsigned annotation, which is
 * imported here under another name.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import signing.annotation.Unsigned as NestedObject
import signing.SignedRequest

@Keep
public class PreOrderRequest(
    preOrderInfo: PreOrderParam,
) : SignedRequest<PreOrderRequest>() {
    /**
     * processToken is private in PreOrderParam, so it is read through its getter.
     */
    public final val processToken: String = preOrderInfo.getProcessToken()

    public final val paymentProductCode: String = preOrderInfo.paymentProductCode

    public final val paymentCode: String = preOrderInfo.paymentCode

    public final val paymentType: String = preOrderInfo.paymentType

    public final val paymentScene: String = preOrderInfo.paymentScene

    public final val bindId: String? = preOrderInfo.bindId

    @field:NestedObject
    public final val validationInfo: ValidationInfo? = preOrderInfo.validationInfo

    @field:NestedObject
    public final val virtualAssets: VirtualAssets? = preOrderInfo.virtualAssets

    public final val cashierShowType: String? = preOrderInfo.cashierShowType

    public final val platform: String? = preOrderInfo.platform

    public final val screenInfo: String? = preOrderInfo.screenInfo

    public final val cocoinRechargeAmount: String? = preOrderInfo.cocoinRechargeAmount

    public final val tradeType: String = preOrderInfo.tradeType

    @field:NestedObject
    public final val bankCardInfo: BankCardInfo? = preOrderInfo.bankCardInfo

    @field:NestedObject
    public final val userRealNameInfo: UserRealNameInfo? = preOrderInfo.userRealNameInfo

    public final val channelRouteId: String? = preOrderInfo.channelRouteId

    public final val hasCombineOrder: String? = preOrderInfo.hasCombineOrder

    public final val returnUrl: String? = preOrderInfo.returnUrl

    public final val mobileNum: String? = preOrderInfo.mobileNum

    public final val mobileNumPre: String? = preOrderInfo.mobileNumPre

    @field:NestedObject
    public final val rechargeCard: RechargeCard? = preOrderInfo.rechargeCard

    public final val userToken: String = preOrderInfo.userToken

    init {
        // virtualAssets refers to the same object that PreOrderParam holds, so clearing factor
        // here also clears it for the caller's parameter object.
        if (this.virtualAssets != null) {
            this.virtualAssets.factor = null
        }
        // sign must come last. If a field were assigned after this call, it would be left out of
        // the signed state.
        sign(this)
    }

    public companion object {
        @JvmField
        public var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
