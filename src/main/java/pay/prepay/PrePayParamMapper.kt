/*
 * Copies a PrePayInfo into a mutable PayParameters, dividing the price by 100 into a two-decimal
 * float, mapping the trade type to an auto-renew code and serialising some fields into JSON
 * strings. fillPayParameters is the only entry point and does nothing when parameters is null.
 */
package pay.prepay

import android.text.TextUtils
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.biz.OrderType
import com.oplus.pay.pp.sdk.model.PayParameters
import com.oplus.pay.trade.model.response.PrePayInfo
import java.math.BigDecimal
import org.json.JSONObject

internal object PrePayParamMapper {

    /**
     * A null price gives 0f. Otherwise the value is divided by 100 to two decimals, for example
     * 1999 becomes 19.99 and 5 becomes 0.05.
     */
    private fun Long?.toYuan() = this?.let { BigDecimal(it).divide(BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP).toFloat() } ?: 0f

    /**
     * SIGN maps to 2 and SIGNANDPAY to 1. Any other value, including null, maps to 0.
     */
    private fun String?.toAutoRenewMode() = when (this) {
        OrderType.SIGN.type -> 2
        OrderType.SIGNANDPAY.type -> 1
        else -> 0
    }

    private fun PrePayInfo.buildExtraInfo(): String {
        var speakerId: Any = ""
        try {
            // A parsable attach that has no msgId falls back to the empty string through the elvis
            // operator.
            speakerId = JSONObject(attach).opt("msgId") ?: ""
        } catch (e: Exception) {
            // attach 不是有效 JSON 时 speakerID 保持为空字符串
        }
        val obj = JSONObject()
        obj.put("autoRenewSubUserId", subUserId)
        obj.put("autoRenewSubUserName", subUserName)
        obj.put("speakerID", speakerId)
        return obj.toString()
    }

    private fun PrePayInfo.buildRenewalExtra(): String {
        return JSONObject().apply {
            put("renewProductCode", renewProductCode)
            put("signPartnerOrder", signPartnerOrder)
            put("thirdPartId", thirdPartId)
        }.toString()
    }

    fun fillPayParameters(info: PrePayInfo, parameters: PayParameters?) {
        parameters?.let { params ->
            params.mCountryCode = info.countryCode
            params.mPartnerId = info.merchantNo
            params.mNotifyUrl = info.notifyUrl
            params.mPartnerOrder = info.partnerOrder
            params.mAmount = info.price.toYuan()
            params.mCurrencyCode = info.currencyCode
            params.mProductName = info.productName
            params.mProductDesc = info.productDesc
            params.mType = info.mType
            params.mAutoRenew = info.tradeType.toAutoRenewMode()
            params.signAgreementNotifyUrl = info.signNotifyUrl
            params.renewalExtra = info.buildRenewalExtra()
            params.mFactor = info.specificVoucher
            // When subUserId is null or empty, extraInfo is not assigned, so any value it already
            // held is kept.
            if (!TextUtils.isEmpty(info.subUserId)) {
                params.extraInfo = info.buildExtraInfo()
            }
            // If allowAssets or its creditAllow is missing, credit defaults to the N value.
            params.creditEnable = info.allowAssets?.creditAllow ?: BizResultType.N.value
            // The nullable equals is false for a null voucherAllow, so mAppKey is "1" only when
            // voucherAllow equals the Y value and is the empty string otherwise.
            params.mAppKey = if (info.allowAssets?.voucherAllow.equals(BizResultType.Y.value)) {
                "1"
            } else {
                ""
            }
        }
    }
}
