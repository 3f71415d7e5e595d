/*
 * Supports a payment screen's price and voucher section. It fetches the user's assets as LiveData,
 * turns minor-unit amounts into signed currency text, counts usable vouchers, builds the info rows
 * and voucher tip text, opens the voucher list screen and uploads tracking events. loadAssets
 * picks one of two fetch paths by prePayToken and maps both into V2Assets. It then wraps the
 * result in a mediator that passes on only the first final result. Request amounts are multiplied
 * by 100 into minor units, and the format methods divide by 100 again. countAvailableVouchers
 * feeds the tracking calls, the count text and buildVoucherTip, so changing its rule changes all
 * of them.
 */
package com.oplus.pay.trade.usecase

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.subscription.model.request.AssetsParam
import com.oplus.pay.subscription.model.request.PreAssetsParam
import com.oplus.pay.subscription.model.response.CocoinInfo
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.utils.PayInfo
import com.oplus.pay.trade.utils.PayInfoType
import com.oplus.pay.basic.util.ui.SpanUtils
import com.oplus.pay.trade.utils.TextSizeUtils
import com.oplus.pay.trade.utils.CurrencyUtils
import com.platform.usercenter.trace.rumtime.AutoTrace

import app.dialog2.putRecombinePayId
import app.analytics.TradeTrackEvents
import app.currency.CurrencyHelper
import json.GsonHolder

import java.io.Serializable
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * Has no fields. Every method works only on its arguments and the static helpers it calls, so
 * callers own all state, including the LiveData passed in.
 */
class PayInfoUseCase {
    fun loadAssets(
        payRequest: PayRequest,
        switchCreditCheckBox: Boolean,
        screenType: String
    ): LiveData<Resource<V2Assets>> {
        // Requests that are neither isExpend nor isRMBDirect skip the network and get an already
        // finished success whose data is null, so observers must accept null assets.
        if (!payRequest.isExpend && !payRequest.isRMBDirect) {
            return MutableLiveData(Resource.success<V2Assets>(null))
        }
        // Converts the major-unit amount into whole minor units by going through its string form.
        // For example, 6.499 becomes 649.9, and ROUND_DOWN gives "649".
        val bdAmount =
            BigDecimal(payRequest.mAmount.toString()).multiply(BigDecimal(100))
        val oriAmount = bdAmount.setScale(0, BigDecimal.ROUND_DOWN).toPlainString()
        // The Y/N value from the checkbox is sent as combineOrder, while useCredit takes
        // payRequest.creditEnable unchanged.
        val creditEnable = if (switchCreditCheckBox) "Y" else "N"
        val dataSource = AssetsParam(
            orderAmount = oriAmount,
            appPackage = payRequest.mPackageName,
            appSubPackage = payRequest.mAttach,
            factor = payRequest.mFactor,
            partnerAppKey = payRequest.mAppKey,
            useCredit = payRequest.creditEnable,
            productName = payRequest.mProductName,
            combineOrder = creditEnable,
            bizExt = BizExt(
                countryCode = payRequest.mCountryCode,
                partnerCode = payRequest.mPartnerId,
                partnerOrder = payRequest.mPartnerOrder,
                screenType = screenType,
                processToken = payRequest.processToken ?: "",
                source = payRequest.mSource,
                prePayToken = payRequest.prePayToken
            )
        )

        val data: LiveData<Resource<V2Assets>>
        // A non-empty prePayToken selects the pre-assets call, which already returns V2Assets.
        // Otherwise the older assets response must be adapted below.
        if (TextUtils.isEmpty(dataSource.bizExt.prePayToken).not()) {
            data = AssetsHelper.fetchV2Assets(
                PreAssetsParam(
                    hasCombineOrder = dataSource.combineOrder,
                    userToken = payRequest.mToken,
                    bizExt = dataSource.bizExt
                )
            )
        } else {
            // without a pre-pay token the assets response is mapped to V2Assets
            val fetchAssets = MediatorLiveData<Resource<V2Assets>>()
            data = fetchAssets
            val assets = AssetsHelper.fetchAssets(dataSource)
            fetchAssets.apply {
                // Only SUCCESS and ERROR produce a value here. Loading states are dropped, so the
                // outer mediator never sees them from this path.
                addSource(assets) {
                    when (it.status) {
                        Status.SUCCESS -> {
                            val voucherInfo = it.data?.voucherList
                            val creditInfo = it.data?.creditInfo
                            // Scales the balance by 100 and truncates it to Int; a missing balance
                            // becomes 0. For example, a balance of 1.5 gives 150.
                            val balance =
                                it.data?.balance?.let { BigDecimal(it).multiply(BigDecimal(100)) }
                                    ?.toInt() ?: 0
                            setValue(
                                Resource.success(
                                    V2Assets(
                                        voucherInfoList = voucherInfo?.toMutableList(),
                                        cocoinInfo = CocoinInfo(balance = balance.toLong()),
                                        creditInfo = creditInfo
                                    )
                                )
                            )
                        }

                        // Null code or message becomes an empty string so that errorWithCode
                        // always receives non-null text.
                        Status.ERROR -> {
                            setValue(
                                Resource.errorWithCode(
                                    it.code ?: "",
                                    it.message ?: ""
                                )
                            )
                        }

                        else -> {}
                    }
                }
            }
        }
        // The outer mediator forwards only the first SUCCESS or ERROR and then detaches from the
        // source, so later emissions from the fetch are ignored.
        val kebiAssets: MediatorLiveData<Resource<V2Assets>> = MediatorLiveData()
        return kebiAssets.apply {
            addSource(data) { assetsRes ->
                when (assetsRes.status) {
                    Status.SUCCESS -> {
                        // For isRMBDirect the fetched object is changed in place: the voucher list
                        // is emptied and the cocoin balance is set to 0, so neither can be
                        // offered.
                        if (payRequest.isRMBDirect) {
                            assetsRes.data?.voucherInfoList = mutableListOf()
                            assetsRes.data?.cocoinInfo?.balance = 0
                        }
                        setValue(assetsRes)
                        removeSource(data)
                    }

                    Status.ERROR -> {
                        setValue(assetsRes)
                        removeSource(data)
                    }

                    else -> {
                    }
                }
            }
        }
    }

    /**
     * The showToastWithMaxVoucher flag is passed through as isMaxVoucherSelected.
     */
    fun startVouListActivity(
        activity: Activity,
        payReq: PayRequest,
        voucherAssets: V2Assets?,
        combineOrderInfo: CombineOrderInfo?,
        isAttachGoods: Boolean,
        voucherIni: Voucher?,
        maxAmountVoucher: Voucher?,
        showToastWithMaxVoucher: Boolean,
        tagsubjectMaxLength: String?,
        payId: String
    ) {
        // maxAmountVoucher fills the voucherIni parameter, stored as vou_current, and voucherIni
        // fills voucherBeforeReceived, stored as key_voucher_before_recived. The result comes back
        // to the activity's onActivityResult under request code 1001.
        activity.startActivityForResult(
            createVouListIntent(
                activity,
                payReq,
                voucherAssets,
                combineOrderInfo,
                isAttachGoods,
                maxAmountVoucher,
                voucherIni,
                showToastWithMaxVoucher,
                tagsubjectMaxLength,
                payId
            ), 1001
        )
    }

    /**
     * isLogin is "1" only when the user token is non-empty. Null country, currency, partner and
     * process token values are sent as empty strings.
     */
    fun uploadPayShow(payReq: PayRequest, screenType: String) {
        AutoTrace.get().upload(
            TradeTrackEvents.buildKecoinEnterParams(
                countryCode = payReq.mCountryCode ?: "",
                currencyCode = payReq.mCurrencyCode ?: "",
                amount = payReq.mAmount.toString(),
                source = payReq.mSource,
                packageName = payReq.mPackageName,
                productName = payReq.mProductName,
                isLogin = if (TextUtils.isEmpty(payReq.mToken)) "0" else "1",
                screenType = screenType,
                order = payReq.mPartnerOrder,
                partnerId = payReq.mPartnerId ?: "",
                token = payReq.processToken ?: ""
            )
        )
    }

    fun uploadPayResult(payReq: PayRequest, screenType: String) {
        AutoTrace.get().upload(
            TradeTrackEvents.buildPayResultParams(
                countryCode = payReq.mCountryCode ?: "",
                source = payReq.mSource,
                orderId = payReq.mPartnerOrder,
                partnerId = payReq.mPartnerId ?: "",
                token = payReq.processToken ?: ""
            )
        )
    }

    /**
     * Falls back to the user token when there is no process token.
     */
    fun uploadPayRequestInfo(payReq: PayRequest) {
        AutoTrace.get().upload(
            TradeTrackEvents.buildUserHasBalanceParams(
                payReq.mCountryCode,
                payReq.mSource,
                payReq.mPartnerOrder,
                payReq.processToken ?: payReq.mToken,
                payReq.mPartnerId
            )
        )
    }

    /**
     * Amounts are sent as their Int string form, unformatted, next to an open or close state.
     */
    fun uploadSwitchState(isOpen: Boolean, payReq: PayRequest, amount: Int, deductAmount: Int) {
        val switchState = if (isOpen) "open" else "close"
        AutoTrace.get().upload(
            TradeTrackEvents.buildShowCreditClickParams(
                payReq.mPartnerId,
                payReq.mPartnerOrder,
                payReq.processToken,
                payReq.mSource,
                amount.toString(),
                deductAmount.toString(),
                switchState
            )
        )
    }

    fun uploadVoucherClick(
        payReq: PayRequest,
        screenType: String,
        payType: String,
        discount: String,
        promotionId: String
    ) {
        // Positional builder call: the order must match buildPlatformLimitDiscountParams exactly.
        // Several slots are filled with empty strings, and isLogin follows the same token rule as
        // uploadPayShow.
        AutoTrace.get().upload(
            TradeTrackEvents.buildPlatformLimitDiscountParams(
                payReq.mCountryCode ?: "",
                payReq.mCurrencyCode ?: "",
                payReq.mAmount.toString(),
                payReq.mPackageName,
                payReq.mProductName,
                BizHelper.getVersionName(),
                "",
                "",
                if (TextUtils.isEmpty(payReq.mToken)) "0" else "1",
                "",
                "",
                "",
                "",
                payReq.mPartnerId ?: "",
                payReq.mPartnerOrder,
                payReq.processToken ?: "",
                payReq.mSource,
                screenType,
                payType,
                promotionId,
                discount
            )
        )
    }

    /**
     * Each missing credit field is sent as "" or "0", so the event is uploaded even when assets or
     * credit info are null.
     */
    fun uploadCreditInfo(payReq: PayRequest, V2Assets: V2Assets?) {
        AutoTrace.get().upload(
            TradeTrackEvents.buildShowCreditInfoParams(
                payReq.mPartnerId,
                payReq.mPartnerOrder,
                payReq.processToken,
                payReq.mSource,
                V2Assets?.creditInfo?.creditEnabled ?: "",
                V2Assets?.creditInfo?.creditCount?.toString() ?: "0",
                V2Assets?.creditInfo?.creditRate?.toString() ?: "0",
                V2Assets?.creditInfo?.creditConditionDesc?.toString() ?: "",
                V2Assets?.creditInfo?.creditDesc ?: ""
            )
        )
    }

    fun uploadVoucherList(
        payReq: PayRequest,
        screenType: String,
        voucherAssets: V2Assets?,
        combineOrderInfo: CombineOrderInfo?,
        reciveVoucher: MutableLiveData<Voucher?>,
        couponName: String
    ) {
        // The available count is computed twice with the same inputs, once as a number and once
        // for the isKbcoupon flag. With no list, detailedVou is the JSON of an empty string.
        AutoTrace.get().upload(
            TradeTrackEvents.buildPayCenterVouClickParams(
                availableNum = countAvailableVouchers(
                    payReq,
                    combineOrderInfo,
                    voucherAssets
                ).toString(),
                detailedVou =
                GsonHolder.toJson(voucherAssets?.voucherInfoList ?: ""),
                countryCode = payReq.mCountryCode,
                source = payReq.mSource,
                order = payReq.mPartnerOrder,
                token = payReq.processToken,
                partnerId = payReq.mPartnerId,
                screenType = screenType,
                isAdd = if (combineOrderInfo != null) "1" else "0",
                isKbcoupon = if (countAvailableVouchers(
                        payReq,
                        combineOrderInfo,
                        voucherAssets
                    ) > 0
                ) "1" else "0",
                isAwait = if (reciveVoucher.value == null) "0" else "1",
                couponName = couponName
            )
        )
    }

    fun uploadVoucherUsage(
        payReq: PayRequest,
        screenType: String,
        voucherAssets: V2Assets?,
        combineOrderInfo: CombineOrderInfo?,
        reciveVoucher: MutableLiveData<Voucher?>,
        couponName: String
    ) {
        // Uses the same availability rule as the voucher tip, so the tracked isKbcoupon flag
        // matches what the tip reports.
        var isVoucher = countAvailableVouchers(
            payReq,
            combineOrderInfo,
            voucherAssets
        ) > 0
        AutoTrace.get().upload(
            TradeTrackEvents.buildKbcouponEntryShowParams(
                partnerId = payReq.mPartnerId,
                order = payReq.mPartnerOrder,
                token = payReq.processToken ?: payReq.mToken,
                source = payReq.mSource,
                isAdd = if (combineOrderInfo != null) "1" else "0",
                isKbcoupon = if (isVoucher) "1" else "0",
                isAwait = if (reciveVoucher.value == null) "0" else "1",
                screenType = screenType,
                couponName = couponName
            )
        )
    }

    /**
     * Takes minor units as a decimal string and returns plain major-unit text with no sign or
     * symbol. For example, "1999" gives "19.99". Text that does not parse as BigDecimal throws
     * NumberFormatException.
     */
    fun formatKebiAmount(kebiAmount: String): String {
        var amount =
            BigDecimal(kebiAmount).divide(BigDecimal("100.0"), 2, BigDecimal.ROUND_HALF_UP)
        val format = DecimalFormat("0.00")
        // Rounding is done by BigDecimal, but the value goes through Float before DecimalFormat,
        // which uses the default locale's decimal separator.
        return SpanUtils()
            .append((format.format(amount.toFloat())))
            .create().toString()
    }

    /**
     * Gives signed currency text for a minor-unit amount. For example, 1234 gives "-", then the
     * symbol, then "12.34".
     */
    fun formatMinusAmount(balance: Int): String {
        var amount =
            BigDecimal(balance).divide(BigDecimal("100.0"), 2, BigDecimal.ROUND_HALF_UP)
        val format = DecimalFormat("0.00")
        return SpanUtils()
            .append("-")
            .append(CurrencyUtils.getCurrencySymbol(2))
            .append((format.format(amount.toFloat())))
            .create().toString()
    }

    /**
     * A null order info or discount counts as 0 and gives a minus sign, the symbol and "0.00".
     */
    fun formatCombineDiscount(combineOrderInfo: CombineOrderInfo?): String {
        var amount =
            BigDecimal(combineOrderInfo?.combineDiscountAmount ?: 0).divide(
                BigDecimal("100.0"),
                2,
                BigDecimal.ROUND_HALF_UP
            )
        val format = DecimalFormat("0.00")
        return SpanUtils()
            .append("-")
            .append(CurrencyUtils.getCurrencySymbol(2))
            .append((format.format(amount.toFloat())))
            .create().toString()
    }

    /**
     * Returns the first voucher whose usable flag is exactly "1". It returns null when the list is
     * null, empty or has no usable entry.
     */
    fun getUsableVoucher(V2Assets: V2Assets?): Voucher? {
        return V2Assets?.voucherInfoList?.let {
            if (it.isNotEmpty()) {
                it.find { "1" == it.usable }
            } else {
                null
            }
        }
    }

    /**
     * Same result as formatMinusAmount and formatDeductionAmount; here the divisor is the integer
     * 100, which at scale 2 gives identical text.
     */
    fun formatDeductionText(balance: Int): String {
        var amount =
            BigDecimal(balance).divide(BigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP)
        val format = DecimalFormat("0.00")
        return SpanUtils()
            .append("-")
            .append(CurrencyUtils.getCurrencySymbol(2))
            .append((format.format(amount.toFloat())))
            .create().toString()
    }

    fun formatDeductionAmount(balance: Int): String {
        var amount =
            BigDecimal(balance).divide(BigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP)
        val format = DecimalFormat("0.00")
        return SpanUtils()
            .append("-")
            .append(CurrencyUtils.getCurrencySymbol(2))
            .append((format.format(amount.toFloat())))
            .create().toString()
    }

    /**
     * Posts one new list in a fixed order: PRODUCT, ATTACH, DISCOUNT, BALANCE, CREDIT, CONPOU.
     * Only the product row starts visible, and the rest start GONE with an empty desc.
     */
    fun postPayInfoList(
        resources: Resources,
        payReq: PayRequest,
        payInfo: MutableLiveData<List<PayInfo>>
    ) {
        val format = DecimalFormat("0.00")
        // mAmount is formatted directly as major units here, unlike the other methods, which take
        // minor-unit Ints.
        val amount =
            SpanUtils().append(CurrencyUtils.getCurrencySymbol(2))
                .append((format.format(payReq.mAmount))).create().toString()
        val productInfo = PayInfo(
            payInfoType = PayInfoType.PRODUCT,
            title = payReq.mProductName,
            desc = amount,
            visible = View.VISIBLE,
            isSign = payReq.mAutoRenew == 2
        )
        payInfo.setValue(
            mutableListOf<PayInfo>(productInfo)
                .apply {
                    add(
                        PayInfo(
                            payInfoType = PayInfoType.ATTACH,
                            title = resources.getString(R.string.open_vip_discount),
                            desc = "",
                            visible = View.GONE
                        )
                    )
                    add(
                        PayInfo(
                            payInfoType = PayInfoType.DISCOUNT,
                            title = resources.getString(R.string.opay_paysub_discount_rapidly),
                            desc = "",
                            visible = View.GONE
                        )
                    )
                    add(
                        PayInfo(
                            payInfoType = PayInfoType.BALANCE,
                            title = resources.getString(R.string.expend_kebi),
                            desc = "",
                            visible = View.GONE,
                            isDispalyLittleI = true
                        )
                    )
                    add(
                        PayInfo(
                            payInfoType = PayInfoType.CREDIT,
                            title = resources.getString(R.string.credit_discount),
                            desc = "",
                            visible = View.GONE
                        )
                    )
                    add(
                        PayInfo(
                            payInfoType = PayInfoType.CONPOU,
                            title = resources.getString(R.string.kebi_ticket),
                            desc = "",
                            visible = View.GONE
                        )
                    )
                })
    }

    private fun createVouListIntent(
        activity: Activity,
        payRequest: PayRequest,
        voucherAssets: V2Assets?,
        combineOrderInfo: CombineOrderInfo?,
        isAttachGoods: Boolean,
        voucherIni: Voucher?,
        voucherBeforeReceived: Voucher?,
        isMaxVoucherSelected: Boolean,
        tagsubjectMaxLength: String?,
        recombinePayId: String
    ): Intent {
        // Targets the activity by class name string, so renaming or moving VouListActivity breaks
        // this launch without a compile error.
        val intent = Intent().setClassName(activity, "com.oplus.pay.trade.ui.half.VouListActivity")
        var bundle = buildVouBundle(
            payRequest,
            voucherAssets,
            combineOrderInfo,
            isAttachGoods,
            voucherIni,
            voucherBeforeReceived,
            isMaxVoucherSelected,
            tagsubjectMaxLength
        )
        // The recombine pay id is added last by the bundle extension, on whatever bundle
        // buildVouBundle returned.
        bundle = bundle.putRecombinePayId(recombinePayId)
        intent.putExtras(bundle)
        return intent
    }

    fun buildVouBundle(
        payReq: PayRequest,
        voucherAssets: V2Assets?,
        combineOrderInfo: CombineOrderInfo?,
        isAttachGoods: Boolean,
        voucherIni: Voucher?,
        voucherBeforeReceived: Voucher?,
        isMaxVoucherSelected: Boolean,
        tagsubjectMaxLength: String?
    ): Bundle {
        // Converts to minor units and truncates, for example 6.499 to 649. The receiver gets this
        // Int under product_amount.
        val productAmount = BigDecimal(payReq.mAmount.toString()).multiply(BigDecimal(100))
            .toInt()
        var voucherList: List<Voucher> = ArrayList<Voucher>()
        var bundle = Bundle()

        // If the Serializable cast or a put fails, the error is only logged. The list, the
        // before-received voucher and the toast flag are then missing, while every key after the
        // catch is still written.
        try {
            voucherList = (voucherAssets?.voucherInfoList ?: voucherList)
            bundle.putSerializable("vou_current_list", voucherList as Serializable)
            if (voucherBeforeReceived != null) {
                bundle.putSerializable(
                    "key_voucher_before_recived",
                    voucherBeforeReceived
                )
            }
            bundle.putBoolean(
                "is_max_voucher_selected_toast",
                isMaxVoucherSelected
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("getVouIntent", e.message)
        }
        // Written even when null, so the receiver sees no preselected voucher.
        bundle.putSerializable("vou_current", voucherIni)
        bundle.putInt("product_amount", productAmount)
        // The attach-goods flag and the virtual voucher list are added only when attach goods is
        // on and combineOrderInfo has at least one voucher info.
        if (isAttachGoods && hasVoucherInfos(combineOrderInfo)) {
            bundle.putBoolean("key_is_attach_goods", isAttachGoods)
            bundle.putSerializable(
                "list_virtual_voucher",
                combineOrderInfo?.voucherInfos as Serializable
            )
        }
        // Put even when combineOrderInfo or its attach info is null, which stores a null
        // Parcelable.
        bundle.putParcelable(
            "extra_vou_jump_id",
            combineOrderInfo?.voucherAttachInfo
        )
        // The whole request is passed as Gson JSON, so the receiver must parse it back with a
        // compatible PayRequest shape.
        bundle.putString("key_pay_request", GsonHolder.toJson(payReq))
        if (!TextUtils.isEmpty(tagsubjectMaxLength)) {
            bundle.putString("key_voucher_tagsubject_maxlength", tagsubjectMaxLength)
        }
        return bundle
    }

    /**
     * True only for a non-null, non-empty voucherInfos list; used both for the bundle and for the
     * attach-goods branch of the tip.
     */
    private fun hasVoucherInfos(combineOrderInfo: CombineOrderInfo?): Boolean {
        val voucherInfos = combineOrderInfo?.voucherInfos
        return voucherInfos != null &&
                !voucherInfos.isEmpty()
    }

    /**
     * Counts vouchers that are usable ("1") and whose minConsume is met by the product amount
     * after the combine discount, all in minor units. For example, amount 10.00 gives 1000 and a
     * discount of 200 leaves 800: minConsume "800" counts, but "801" does not.
     */
    fun countAvailableVouchers(
        payReq: PayRequest,
        combineOrderInfo: CombineOrderInfo?,
        voucherAssets: V2Assets?
    ): Int {
        var selectedVoucherCount = 0
        val productAmount = BigDecimal(payReq.mAmount.toString()).multiply(BigDecimal(100))
            .toInt()
        // 合单交易
        val combineDiscountAmount = combineOrderInfo?.combineDiscountAmount ?: 0

        // A null assets object or voucher list gives 0.
        if (voucherAssets != null && voucherAssets.voucherInfoList != null) {
            val voucherInfoList: List<Voucher> = voucherAssets.voucherInfoList!!
            for (voucher in voucherInfoList) {
                // minConsume must parse as a decimal, otherwise NumberFormatException is thrown.
                // Any fractional part is truncated by toInt.
                val minConsume = BigDecimal(voucher.minConsume).toInt()
                if ("1" == voucher.usable
                    && (productAmount - combineDiscountAmount >= minConsume)
                ) {
                    selectedVoucherCount++
                }
            }
        }
        return selectedVoucherCount
    }

    /**
     * With attach goods on, every usable virtual voucher from combineOrderInfo is added to the
     * count, without the minimum-spend check.
     */
    private fun getVoucherCountText(
        isAttachGoods: Boolean,
        payRequest: PayRequest,
        combineOrderInfo: CombineOrderInfo?,
        voucherAssets: V2Assets?
    ): String {
        var count = countAvailableVouchers(payRequest, combineOrderInfo, voucherAssets)
        if (isAttachGoods && combineOrderInfo != null) {
            combineOrderInfo.voucherInfos?.let {
                for (voucher in it) {
                    if ("1" == voucher.usable) {
                        count++
                    }
                }
            }
        }
        // A positive count goes into user_ticket with a trailing space after the number; zero
        // falls back to the vou_tip string.
        return if (count > 0) {
            AppContext.getAppContext()
                .getString(R.string.user_ticket, count.toString() + " ")
        } else {
            AppContext.getAppContext().getString(R.string.vou_tip)
        }
    }

    /**
     * Returns the text for the voucher row. A positive deduction shows the deducted amount,
     * optionally after the voucher subject; otherwise it shows a voucher count or the default tip.
     */
    fun buildVoucherTip(
        deductionAmount: Int,
        isAttachGoods: Boolean,
        selectedVoucher: Voucher?,
        payReq: PayRequest,
        combineOrderInfo: CombineOrderInfo?,
        voucherAssets: V2Assets?,
        showAttachGoodsVipToast: MutableLiveData<Boolean>
    ): String {
        return if (deductionAmount > 0) {
            val deductionTitle = selectedVoucher?.tagInfo?.subject
            // The Int deduction goes through CurrencyHelper.parseAmount before formatting, not
            // through the divide-by-100 path of the format methods.
            val amountValue = CurrencyHelper.parseAmount(deductionAmount.toString()).toFloat()
            val format = DecimalFormat("0.00")
            val amount =
                SpanUtils()
                    .append("-")
                    .append(CurrencyUtils.getCurrencySymbol(2))
                    .append(format.format(amountValue))
            if (isAttachGoods) {
                if (hasVoucherInfos(combineOrderInfo)) {
                    // A null selected voucher counts as index 0 and takes the else branch.
                    if ((selectedVoucher?.index ?: 0) > 0) {
                        // With a subject, the usual subject-plus-amount text is used, still
                        // limited by the tag length check. Without one, the vip_only string shows
                        // the bare number.
                        if (TextUtils.isEmpty(deductionTitle).not()) {
                            appendSubjectText(deductionTitle, amount.create().toString())
                        } else {
                            AppContext.getAppContext().getString(
                                R.string.trade_center_vip_only_320_new,
                                format.format(amountValue)
                            )
                        }
                    } else {
                        // The LiveData must hold a value here or the !! throws. Setting it to
                        // false after the toast makes it show once until a caller sets it back to
                        // true.
                        if (showAttachGoodsVipToast.value!!) {
                            ToastUtil.showToast(
                                AppContext.getAppContext().getString(R.string.trade_center_new_vip_vou_320)
                            )
                            showAttachGoodsVipToast.setValue(false)
                        }
                        appendSubjectText(deductionTitle, amount.create().toString())
                    }
                } else {
                    appendSubjectText(deductionTitle, amount.create().toString())
                }
            } else {
                appendSubjectText(deductionTitle, amount.create().toString())
            }
        } else {
            // Attach goods alone is enough to use the count text, which can still fall back to
            // vou_tip when the combined count is 0.
            if (countAvailableVouchers(
                    payReq,
                    combineOrderInfo,
                    voucherAssets
                ) > 0 || isAttachGoods
            ) {
                return getVoucherCountText(
                    isAttachGoods,
                    payReq,
                    combineOrderInfo,
                    voucherAssets
                )
            }
            AppContext.getAppContext().getString(R.string.vou_tip)
        }
    }

    /**
     * The subject is put before the amount only when it is non-empty and its length, as measured
     * by TextSizeUtils.getTextLength, is at most the configured maximum. For example, with a
     * maximum of 6 a subject of length 4 is kept, while one of length 7 leaves only the amount.
     */
    private fun appendSubjectText(deductionTitle: String?, amount: String): String {
        // The configured value must convert to Int, and it is read again on every call.
        val maxLength = ConfigHelper.getVoucherTagMaxLength().toInt()
        if (!TextUtils.isEmpty(deductionTitle) && TextSizeUtils.getTextLength(deductionTitle!!) <= maxLength) {
            return deductionTitle + amount
        }
        return amount
    }
}
