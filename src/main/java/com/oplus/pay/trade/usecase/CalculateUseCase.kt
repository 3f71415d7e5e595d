/*
 * Prices a pending payment by sending one calculation request to the order service and exposing
 * the answer as a set of LiveData amounts for the cashier UI. serverCalculation builds the request
 * from the PayRequest, the chosen channel, the voucher, and the cocoin and credit inputs. It then
 * observes the order service's result and fills a CalculateResponseLiveData through
 * updateResponse, using the entry that matches the current channel when one exists and the overall
 * trade amounts otherwise. Each result also goes to uploadTrace, and each failure also goes to
 * reportTransactionWarning. CalculateResults is a parcelable copy of the same fields, and
 * convertResultsToResponse turns it back into LiveData form. Every method first calls
 * PatchProxy.proxy and, when that reports isSupported, returns the proxy's result instead of
 * running its own body.
 */
package com.oplus.pay.trade.usecase

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.CashierEvents
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.CashierShowType
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.order.PayOrderFacade
import com.oplus.pay.order.model.request.CalculateInfo
import com.oplus.pay.order.model.request.CombineOrder
import com.oplus.pay.order.model.request.PreCalculateInfo
import com.oplus.pay.order.model.request.VirtualAssets
import com.oplus.pay.order.model.response.CalculateResponseV2
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.utils.PaymentCodeHelper
import com.oplus.pay.trade.utils.RESULT
import com.platform.usercenter.trace.rumtime.AutoTrace
import json.GsonHolder
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Keeps no per-call state of its own: each serverCalculation call builds its own response objects,
 * and the only shared member is the static changeQuickRedirect passed to PatchProxy.
 */
class CalculateUseCase {
    /**
     * Holds one calculation's outcome as separate observable fields, so the UI can watch each
     * amount on its own. By default isEnough, isRemoteCalFinished and calculateResponseV2 hold
     * null, actualAmount holds "0" and every integer amount holds 0. serverCalculation sets
     * isRemoteCalFinished to true only after a successful server reply.
     */
    data class CalculateResponseLiveData(
        val isEnough: MutableLiveData<Boolean?> = MutableLiveData(),
        val kebiAmount: MutableLiveData<Int?> = MutableLiveData(0),
        val voucherUseAmount: MutableLiveData<Int?> = MutableLiveData(0),
        val actualAmount: MutableLiveData<String?> = MutableLiveData("0"),
        val actualCreditAmount: MutableLiveData<Int?> = MutableLiveData(0),
        val creditKouAmount: MutableLiveData<Int?> = MutableLiveData(0),
        val combineDiscountAmount: MutableLiveData<Int?> = MutableLiveData(0),
        val isRemoteCalFinished: MutableLiveData<Boolean?> = MutableLiveData(null),
        val currentChannelPromotionDiscountAmount: MutableLiveData<Int?> = MutableLiveData(0),
        val calculateResponseV2: MutableLiveData<CalculateResponseV2?> = MutableLiveData(null)
    ) {
        override fun toString(): String {
            // When the proxy reports isSupported, its string is returned as-is.
            val proxyResult = PatchProxy.proxy(
                arrayOf<Any>(),
                this,
                changeQuickRedirect,
                false,
                18728,
                arrayOf<Class<*>>(),
                String::class.java
            )
            if (proxyResult.isSupported) {
                return proxyResult.result as String
            }
            // Concatenates the LiveData holders themselves, not their current values.
            return "CalculateResponse(isEnough=" + isEnough + ", kebiAmount=" + kebiAmount +
                    ", voucherUseAmount=" + voucherUseAmount + ", actualAmount=" + actualAmount +
                    ", actualCreditAmount=" + actualCreditAmount + ", creditKouAmount=" + creditKouAmount +
                    ", combineDiscountAmount=" + combineDiscountAmount +
                    ", isRemoteCalFinished=" + isRemoteCalFinished +
                    ", currentChannelPromotionDiscountAmount=" + currentChannelPromotionDiscountAmount +
                    ", calculateResponseV2=" + calculateResponseV2 + ")"
        }

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    /**
     * This is a plain-value, Parcelable snapshot of CalculateResponseLiveData. convertResultsToResponse
     * turns it back into LiveData form.
     */
    data class CalculateResults(
            val isEnough: Boolean?,
            val kebiAmount: Int,
            val voucherUseAmount: Int,
            val actualAmount: String,
            val actualCreditAmount: Int,
            val creditKouAmount: Int,
            val combineDiscountAmount: Int,
            val isRemoteCalFinished: Boolean?,
            val currentChannelPromotionDiscountAmount: Int,
            val calculateResponseV2: CalculateResponseV2?
    ) : Parcelable {
        /**
         * Returns 0 because no file descriptors are written.
         */
        override fun describeContents(): Int = 0

        /**
         * Writes the fields in declaration order, and createFromParcel must read them back in
         * exactly this order. Any field added, removed or moved must change both methods together.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            if (PatchProxy.proxy(
                    arrayOf(
                        out,
                        flags
                    ),
                    this,
                    changeQuickRedirect,
                    false,
                    18737,
                    arrayOf(
                        Parcel::class.java,
                        Int::class.javaPrimitiveType
                    ),
                    Void.TYPE
                ).isSupported
            ) {
                return
            }
            // A nullable Boolean takes a presence int and then a value int: null writes 0, false
            // writes 1 then 0, and true writes 1 then 1.
            when (isEnough) {
                null -> out.writeInt(0)
                else -> {
                    out.writeInt(1)
                    out.writeInt(
                            if (isEnough) {
                                1
                            } else {
                                0
                            }
                    )
                }
            }
            out.writeInt(kebiAmount)
            out.writeInt(voucherUseAmount)
            // actualAmount is non-null here, and the reader unwraps it with !!, so a null string
            // in the parcel would throw on read.
            out.writeString(actualAmount)
            out.writeInt(actualCreditAmount)
            out.writeInt(creditKouAmount)
            out.writeInt(combineDiscountAmount)
            when (isRemoteCalFinished) {
                null -> out.writeInt(0)
                else -> {
                    out.writeInt(1)
                    out.writeInt(
                            if (isRemoteCalFinished) {
                                1
                            } else {
                                0
                            }
                    )
                }
            }
            out.writeInt(currentChannelPromotionDiscountAmount)
            // The nested CalculateResponseV2 is written with the same flags, and the reader loads
            // it with this class's class loader.
            out.writeParcelable(calculateResponseV2, flags)
        }

        /**
         * Creator registered as CREATOR, which the Android Parcelable mechanism uses to rebuild
         * CalculateResults and arrays of them.
         */
        class CalculateResultsCreator : Parcelable.Creator<CalculateResults> {
            override fun createFromParcel(parcel: Parcel): CalculateResults {
                val proxyResult = PatchProxy.proxy(
                        arrayOf<Any>(parcel),
                        this,
                        changeQuickRedirect,
                        false,
                        18738,
                        arrayOf<Class<*>>(Parcel::class.java),
                        CalculateResults::class.java
                    )
                return if (proxyResult.isSupported) {
                    proxyResult.result as CalculateResults
                } else CalculateResults(
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            parcel.readInt() != 0
                        },
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            parcel.readInt() != 0
                        },
                        parcel.readInt(),
                        parcel.readParcelable(CalculateResults::class.java.classLoader)
                )
            }

            /**
             * Without the proxy, returns an array of the requested size whose slots are all null.
             */
            override fun newArray(size: Int): Array<CalculateResults?> {
                val proxyResult = PatchProxy.proxy(
                        arrayOf<Any>(
                                Integer.valueOf(size)
                        ),
                        this,
                        changeQuickRedirect,
                        false,
                        18739,
                        arrayOf<Class<*>>(Integer.TYPE),
                        Array<Any>::class.java
                    )
                return if (proxyResult.isSupported) {
                    proxyResult.result as Array<CalculateResults?>
                } else arrayOfNulls(size)
            }

            companion object {
                @JvmField
                var changeQuickRedirect: ChangeQuickRedirect? = null
            }
        }

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null

            /**
             * Exposes the creator under the static name CREATOR, where Android looks for it when
             * unparcelling.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<CalculateResults> = CalculateResultsCreator()
        }
    }

    /**
     * 将预加载的数据转换为 CalculateResponseLiveData
     *
     * @param results 预加载的数据
     * @return CalculateResponseLiveData
     */
    fun convertResultsToResponse(results: CalculateResults): CalculateResponseLiveData {
        val proxyResult = PatchProxy.proxy(
                arrayOf<Any>(results),
                this,
                changeQuickRedirect,
                false,
                18703,
                arrayOf<Class<*>>(CalculateResults::class.java),
                CalculateResponseLiveData::class.java
            )
        return if (proxyResult.isSupported) {
            proxyResult.result as CalculateResponseLiveData
        } else {
            // The logged text reads as converting preloaded data into a CalculateResponse.
            PayLogUtil.logInfoWithTag("CalculateUseCase", "convertResultsToResponse: 转换预加载数据为 CalculateResponse")
            // Each value is wrapped in a new MutableLiveData, so observers of an earlier
            // CalculateResponseLiveData are not notified by this one.
            CalculateResponseLiveData(
                isEnough = MutableLiveData(results.isEnough),
                kebiAmount = MutableLiveData(results.kebiAmount),
                voucherUseAmount = MutableLiveData(results.voucherUseAmount),
                actualAmount = MutableLiveData(results.actualAmount),
                actualCreditAmount = MutableLiveData(results.actualCreditAmount),
                creditKouAmount = MutableLiveData(results.creditKouAmount),
                combineDiscountAmount = MutableLiveData(results.combineDiscountAmount),
                isRemoteCalFinished = MutableLiveData(results.isRemoteCalFinished),
                currentChannelPromotionDiscountAmount = MutableLiveData(results.currentChannelPromotionDiscountAmount),
                calculateResponseV2 = MutableLiveData(results.calculateResponseV2)
            )
        }
    }

    /**
     * 计算折扣和实际金额
     *
     * @param isAcrossScreen 是否是跨端
     * @param v2Assets v2新版改版支付计算资产
     * @param combineInfo 合约单信息
     * @param payReq    支付请求参数
     * @param isDefault 为 true 时构建合约单
     * @return LiveData<Resource<CalculateResponseLiveData?>>
     */
    fun serverCalculation(
            isAcrossScreen: Boolean,
            v2Assets: V2Assets?,
            combineInfo: CombineOrderInfo?,
            payReq: PayRequest,
            voucher: Voucher?,
            channel: V2Channel?,
            isDefault: Boolean,
            kebiAmount: Float?,
            creditAmount: Float?
    ): LiveData<Resource<CalculateResponseLiveData?>> {
        // The proxy receives all nine arguments boxed in an array, together with a parallel array
        // of their types. Boolean parameters are declared as primitive types and Float parameters
        // as boxed types.
        val proxyResult = PatchProxy.proxy(
                arrayOf(
                    isAcrossScreen,
                    v2Assets,
                    combineInfo,
                    payReq,
                    voucher,
                    channel,
                    isDefault,
                    kebiAmount,
                    creditAmount
                ),
                this,
                changeQuickRedirect,
                false,
                18709,
                arrayOf<Class<*>?>(
                    Boolean::class.javaPrimitiveType,
                    V2Assets::class.java,
                    CombineOrderInfo::class.java,
                    PayRequest::class.java,
                    Voucher::class.java,
                    V2Channel::class.java,
                    Boolean::class.javaPrimitiveType,
                    Float::class.java,
                    Float::class.java
                ),
                LiveData::class.java
            )
        if (proxyResult.isSupported) {
            return proxyResult.result as LiveData<Resource<CalculateResponseLiveData?>>
        }
        // isAcrossScreen only picks the screen type written into bizExt.
        val screenType =
                if (isAcrossScreen) {
                    ScreenType.ACROSSSCREEN.type
                } else {
                    ScreenType.FULLSCREEN.type
                }
        // bizExt is reused three times: in the request, in the trace upload and in the failure
        // report. The order amount that follows is scaled by 100 and truncated toward zero, so
        // 12.345 becomes "1234". A kebiAmount argument of 3.9 truncates to 3. A null argument
        // falls back to the cocoin balance and then to 0.
        val bizExt =
                BizExt(
                        countryCode = payReq.mCountryCode,
                        partnerCode = payReq.mPartnerId,
                        partnerOrder = payReq.mPartnerOrder,
                        screenType = screenType,
                        processToken = payReq.processToken,
                        source = payReq.mSource,
                        prePayToken = payReq.prePayToken
                )
        // 转换订单金额（分）
        val oriAmount =
                BigDecimal("${payReq.mAmount}")
                        .multiply(BigDecimal(100))
                        .setScale(0, RoundingMode.DOWN)
                        .toPlainString()
        // 可币金额
        val kebiAmount = kebiAmount?.toLong() ?: v2Assets?.cocoinInfo?.balance ?: 0L
        // 有优惠券、isDefault 为 true 且选中的是第一张优惠券时为 YES
        val voucherFlag =
                if ((combineInfo?.voucherInfos?.size ?: 0) == 0) {
                    // An empty or missing voucherInfos list, including a null combineInfo, always
                    // gives NO.
                    RESULT.NO.type
                } else {
                    if (isDefault) {
                        if (voucher != null && voucher.id != null) {
                            // YES needs the selected voucher's id to equal the id of the first
                            // voucherInfos entry and its index to be above zero. Any other case,
                            // including a voucher with a null id, gives NO.
                            if (voucher.id == combineInfo?.voucherInfos?.get(0)?.id &&
                                voucher.index > 0
                            ) {
                                RESULT.YES.type
                            } else {
                                RESULT.NO.type
                            }
                        } else {
                            RESULT.NO.type
                        }
                    } else {
                        RESULT.NO.type
                    }
                }

        // virtualVouCode is filled only for a YES flag with a non-empty buyPlaceId, and then it is
        // the first voucherInfos entry's id.
        val voucherId =
                if ((
                            voucherFlag == RESULT.YES.type
                        ) &&
                        !TextUtils.isEmpty(combineInfo?.buyPlaceId) &&
                        combineInfo != null
                ) {
                    combineInfo.voucherInfos?.get(0)?.id
                } else {
                    null
                }
        // Credit is deducted only when credit is enabled in v2Assets and an amount was passed.
        // toInt truncates, so 12.7 becomes 12; otherwise the count is 0.
        val creditAmountKou = if (v2Assets?.creditInfo?.creditEnabled == RESULT.YES.type && (creditAmount != null)) {
            creditAmount.toInt()
        } else {
            0
        }
        // voucherId and voucherType come from the selected voucher, while virtualVouCode comes
        // from combineInfo. Both can be present in the same request.
        val virtualAssets = VirtualAssets(
                voucherId = voucher?.id,
                voucherType = voucher?.type?.toInt(),
                virtualVoucher = voucherFlag,
                creditCount = creditAmountKou,
                virtualVouCode = voucherId,
                cocoinAmount = kebiAmount,
                factor = payReq.mFactor
        )
        // A combine order is built only when isDefault is true. Missing values become "" or 0,
        // except transType, which stays nullable.
        val combineOrder = if (isDefault) {
            // Takes the first renew template whose payType equals the channel's paymentCode. When
            // none matches, renewProductCode, desc and subject are all "".
            val template = combineInfo?.renewTemplates?.firstOrNull { it.payType == channel?.paymentCode }
            CombineOrder(
                    buyPlaceId = combineInfo?.buyPlaceId ?: "",
                    amount = combineInfo?.amount ?: 0,
                    renewProductCode = template?.renewProductCode ?: "",
                    signNotifyUrl = combineInfo?.signNotifyUrl ?: "",
                    transType = combineInfo?.transType,
                    desc = template?.desc ?: "",
                    subject = template?.subject ?: ""
            )
        } else {
            null
        }

        // mType 1 gives "COCOIN_ALLOWED"; 0 and every other value give "CASH".
        val payMode =
                when (payReq.mType) {
                    0 -> "CASH"
                    1 -> "COCOIN_ALLOWED"
                    else -> "CASH"
                }
        // Only combineOrder (checked for null), virtualAssets and bizExt from this object reach
        // the request sent below.
        val calculateInfo =
                CalculateInfo(
                    factor = payReq.mFactor,
                    virtualAssets = virtualAssets,
                    combineOrder = combineOrder,
                    appPackage = payReq.mPackageName,
                    appSubPackage = payReq.mAttach,
                    price = oriAmount,
                    currencySystem = payMode,
                    bizExt = bizExt
                )
        // response is the object the observer fills.
        val response = CalculateResponseLiveData()
        // finalResponse starts as loading with its own empty CalculateResponseLiveData. The separate
        // response object is filled by the observer and published only on success.
        val finalResponse = MutableLiveData<Resource<CalculateResponseLiveData?>>(Resource.loading(CalculateResponseLiveData()))

        // hasCombineOrder is "Y" exactly when isDefault produced a combine order.
        // cocoinRechargeAmount is always null here.
        val data =
                PayOrderFacade.calculate(
                        calculateInfo = PreCalculateInfo(
                                hasCombineOrder = if (calculateInfo.combineOrder == null) "N" else "Y",
                                paymentCode = channel?.paymentCode,
                                appPackage = payReq.mPackageName,
                                appSubPackage = payReq.mAttach,
                                cocoinRechargeAmount = null,
                                cashierShowType = CashierShowType.NORMAL.type,
                                virtualAssets = calculateInfo.virtualAssets,
                                userToken = payReq.mToken,
                                platform = BizHelper.getHostPlatform(),
                                bizExt = calculateInfo.bizExt
                        )
                )

        // Declared outside the observer, so it remembers a match across every emission of data.
        var currentChannelHasDiscount = false
        // observeForever needs no lifecycle owner, so the observer stays registered after the
        // result arrives. It is not removed anywhere in this class.
        data.observeForever {
            // Loading and any other status fall to the empty else branch, so finalResponse keeps
            // its initial loading value until SUCCESS or ERROR arrives.
            when (it.status) {
                Status.SUCCESS -> {
                    // A success with null data changes nothing: finalResponse stays in loading and
                    // no trace is uploaded.
                    it.data?.let { res ->
                        if (!res.promotionAmt.isNullOrEmpty()) {
                            // The rewrite changes the entries inside res itself, so the
                            // calculateResponseV2 stored below holds the rewritten payment codes.
                            res.promotionAmt?.forEach { p ->
                                // 按当前渠道转换后端返回的支付编码
                                p.paymentCode = p.paymentCode?.let { code ->
                                    PaymentCodeHelper.buildPaymentCode(
                                        code,
                                        channel
                                    )
                                }
                                // An entry counts only if its rewritten paymentCode and its
                                // paymentType both equal the channel's and it has a non-zero
                                // discount. With a null channel, the comparison is against null.
                                if (channel?.paymentCode == p.paymentCode &&
                                        channel?.paymentType == p.paymentType &&
                                        (
                                                p.promotionDiscountAmount != 0
                                            )
                                ) {
                                    currentChannelHasDiscount = true

                                    // If several entries match, each one overwrites the fields,
                                    // and the last match wins.
                                    response.currentChannelPromotionDiscountAmount.value = p.promotionDiscountAmount
                                    updateResponse(
                                        response,
                                        p.voucherDeductAmount ?: 0,
                                        p.cocoinDeductAmount ?: 0,
                                        p.creditDeductAmount ?: 0,
                                        p.actualCreditCount ?: 0,
                                        p.combineDiscountAmount ?: 0,
                                        p.actualAmount
                                    )
                                }
                            }
                        }

                        // With no matching discounted entry, the overall tradeAmt figures are used
                        // instead. Null amount fields become 0 and a null actual amount stays null.
                        if (!currentChannelHasDiscount) {
                            // All numeric arguments are already defaulted to 0, so only a null
                            // actualAmount can leave a field untouched in updateResponse.
                            res.tradeAmt.let { tradeAmt ->
                                updateResponse(
                                    response,
                                    tradeAmt?.voucherDeductAmount ?: 0,
                                    tradeAmt?.cocoinDeductAmount ?: 0,
                                    tradeAmt?.creditDeductAmount ?: 0,
                                    tradeAmt?.actualCreditCount ?: 0,
                                    tradeAmt?.combineDiscountAmount ?: 0,
                                    tradeAmt?.actualAmount
                                )
                            }
                        }
                        // Stores the full server response next to the extracted amounts.
                        response.calculateResponseV2.value = res
                        response.isRemoteCalFinished.value = true
                        // Published after every field is set, so observers of finalResponse see a
                        // completely filled response.
                        finalResponse.value = Resource.success(response)
                        // Success and error both upload a trace with the raw code, message and
                        // data.
                        uploadTrace(
                            bizExt,
                            payReq,
                            it.code,
                            it.message,
                            it.data
                        )
                    }
                }
                Status.ERROR -> {
                    // The error result carries code -1 and an empty message, so callers cannot see
                    // the server's code or message here.
                    finalResponse.value = Resource.errorWithIntCode(-1, "")
                    // Only the error path also reports a business warning, after the trace.
                    uploadTrace(
                        bizExt,
                        payReq,
                        it.code,
                        it.message,
                        it.data
                    )
                    // 交易数据组件上报业务异常流水
                    reportTransactionWarning(
                        payReq,
                        it.code,
                        it.message
                    )
                }
                else -> {
                }
            }
        }
        // Returned at once, while still in loading. The result arrives later through the observer.
        return finalResponse
    }

    /**
     * Copies each non-null amount into the matching LiveData and leaves a null amount's field at
     * its current value. Because it sets .value directly, it has to run on the main thread, as
     * LiveData.setValue requires.
     */
    fun updateResponse(
            calculateResponse: CalculateResponseLiveData,
            voucherUseAmount: Int?,
            kebiAmount: Int?,
            creditKouAmount: Int?,
            actualCreditAmount: Int?,
            combineDiscountAmount: Int?,
            actualAmount: String?
    ) {
        if (PatchProxy.proxy(
                arrayOf(
                    calculateResponse,
                    voucherUseAmount,
                    kebiAmount,
                    creditKouAmount,
                    actualCreditAmount,
                    combineDiscountAmount,
                    actualAmount
                ),
                this,
                changeQuickRedirect,
                false,
                18710,
                arrayOf<Class<*>>(
                    CalculateResponseLiveData::class.java,
                    Integer::class.java,
                    Integer::class.java,
                    Integer::class.java,
                    Integer::class.java,
                    Integer::class.java,
                    String::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // The parameter order is voucher, kebi, credit deduction, actual credit, combine discount,
        // then actual amount. serverCalculation passes them in that order.
        voucherUseAmount?.let { voucherAmount ->
            calculateResponse.voucherUseAmount.value = voucherAmount
        }

        kebiAmount?.let { kebiAmount ->
            calculateResponse.kebiAmount.value = kebiAmount
        }

        creditKouAmount?.let { creditAmount ->
            calculateResponse.creditKouAmount.value = creditAmount
        }

        actualCreditAmount?.let { creditAmount ->
            calculateResponse.actualCreditAmount.value = creditAmount
        }

        combineDiscountAmount?.let { discountAmount ->
            calculateResponse.combineDiscountAmount.value = discountAmount
        }

        actualAmount?.let { actualAmount ->
            calculateResponse.actualAmount.value = actualAmount
            // compareTo(...) < 1 means actualAmount ≤ 0. For example, "0" and "-1.5" give isEnough
            // true and "0.01" gives false. A string that is not a decimal number makes the
            // BigDecimal constructor throw.
            calculateResponse.isEnough.value = BigDecimal(actualAmount).compareTo(BigDecimal(0)) < 1
        }
    }

    /**
     * 上报算价Trace
     */
    private fun <T> uploadTrace(
            bizExt: BizExt,
            payReq: PayRequest,
            code: String?,
            message: String?,
            data: T?
    ) {
        // The generic data argument is declared to the proxy as Any.
        if (PatchProxy.proxy(
                arrayOf(
                    bizExt,
                    payReq,
                    code,
                    message,
                    data
                ),
                this,
                changeQuickRedirect,
                false,
                18711,
                arrayOf<Class<*>>(
                    BizExt::class.java,
                    PayRequest::class.java,
                    String::class.java,
                    String::class.java,
                    Any::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // A null code becomes "", while "" + message turns a null message into the text "null". A
        // null data is serialized as the empty string, not as JSON null.
        AutoTrace.get().upload(
                CashierEvents.buildCalculateServerParams(
                        code ?: "",
                        "" + message,
                        GsonHolder.toJson(data ?: ""),
                    bizExt.countryCode,
                    bizExt.source,
                    bizExt.partnerOrder,
                    bizExt.processToken,
                    payReq.mPartnerId
                )
        )
    }

    /**
     * 上报交易流水失败流水
     */
    private fun reportTransactionWarning(payRequest: PayRequest, code: String?, message: String?) {
        if (PatchProxy.proxy(
                arrayOf(
                    payRequest,
                    code,
                    message
                ),
                this,
                changeQuickRedirect,
                false,
                18712,
                arrayOf<Class<*>>(
                    PayRequest::class.java,
                    String::class.java,
                    String::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // The description joins code and message with " - ", and a null in either shows as "null".
        // The separate code and message arguments default to "".
        TradeTrackReporter.reportCalculateServerFail(
                payRequest,
                BizNode.TRANSACTION_CONFIRMATION.value,
                TransactionConfirmationStatusCodes.CODE_02_001_0017.statusCode,
                BizResult.WARN.value,
                "$code - $message",
                code ?: "",
                message ?: ""
        )
    }

    /**
     * This one static field is handed to PatchProxy.proxy by all five methods of CalculateUseCase.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
