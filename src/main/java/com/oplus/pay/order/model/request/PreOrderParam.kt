/*
 * Gathers the values a caller supplies to pre-order a payment and hands bizExt to BaseBizParam.
 * paymentScene defaults to BizHelper.getAppPayScene() and cashierShowType defaults to the NORMAL
 * type, while the other optional fields default to null. processToken is the only value held
 * privately. It is read through getProcessToken, and setProcessToken first offers the call to the
 * Robust PatchProxy before writing the field.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.CashierShowType
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.biz.model.ChannelBizExt

@Keep
public class PreOrderParam(
    public val userToken: String,
    processToken: String,
    public val paymentProductCode: String,
    public val paymentCode: String,
    public val paymentType: String,
    public val paymentScene: String = BizHelper.getAppPayScene(),
    public var validationInfo: ValidationInfo?,
    public val virtualAssets: VirtualAssets?,
    public var cashierShowType: String? = CashierShowType.NORMAL.type,
    public val platform: String?,
    public val screenInfo: String?,
    public var bindId: String?,
    public val cocoinRechargeAmount: String?,
    public val tradeType: String,
    public val bankCardInfo: BankCardInfo? = null,
    public val userRealNameInfo: UserRealNameInfo? = null,
    public val channelRouteId: String? = null,
    public val hasCombineOrder: String? = null,
    public val returnUrl: String? = null,
    public var mobileNum: String? = null,
    public var mobileNumPre: String? = null,
    public var rechargeCard: RechargeCard? = null,
    public val channelBizExt: ChannelBizExt? = null,
    bizExt: BizExt,
) : BaseBizParam(bizExt) {
    /**
     * This field is assigned in init rather than declared in the constructor, so any later change
     * goes through setProcessToken.
     */
    private var processToken: String

    init {
        this.processToken = processToken
    }

    public fun getProcessToken(): String {
        return this.processToken
    }

    public fun setProcessToken(processToken: String) {
        // If a loaded patch reports that it supports this call, the patch has handled it and the
        // field is left unchanged.
        if (PatchProxy.proxy(
                arrayOf<Any>(processToken), this@PreOrderParam,
                PreOrderParam.changeQuickRedirect, false, 7633,
                arrayOf<Class<*>>(String::class.java), Void.TYPE,
            ).isSupported
        ) {
            return
        }
        this.processToken = processToken
    }

    public companion object {
        /**
         * This field is shared by every instance and is passed to PatchProxy.proxy on each
         * setProcessToken call.
         */
        @JvmField
        public var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
