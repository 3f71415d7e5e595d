/*
 * Sends analytics events for the Kecoin deduction option: one when the user picks a deduction type
 * and one when deduction fails. Both methods read the same fields from a possibly null
 * DeductionExtra, use empty strings for missing values, and upload the built parameters through
 * AutoTrace. The class holds no state.
 */
package com.oplus.pay.trade.usecase

import android.text.TextUtils
import com.oplus.pay.trade.DeductionExtra
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.analytics.TradeTrackEvents

class DeductionTracker {

    /**
     * A null extra still uploads an event. Every text field is then empty, isLogin is "0", and
     * amount is the text "null", because toString on a null value returns that. isLogin is "1"
     * only when mToken is non-empty.
     */
    fun trackKecoinDeductClick(extra: DeductionExtra?, chooseText: String) {
        AutoTrace.get().upload(
            TradeTrackEvents.buildKecoinDeductClickParams(
                countryCode = extra?.mCountryCode ?: "",
                currencyCode = extra?.mCurrencyCode ?: "",
                amount = extra?.mAmount.toString(),
                packageName = extra?.mPackageName ?: "",
                productName = extra?.mProductName ?: "",
                isLogin = if (TextUtils.isEmpty(extra?.mToken)) "0" else "1",
                partnerId = extra?.mPartnerId ?: "",
                order = extra?.mPartnerOrder ?: "",
                token = extra?.processToken ?: "",
                source = extra?.mSource ?: "",
                screenType = extra?.screenType ?: "",
                chooseDedectType = chooseText
            )
        )
    }

    /**
     * The field mapping matches trackKecoinDeductClick, so a change to one should be made to the other.
     */
    fun trackKecoinDeductFail(extra: DeductionExtra?, failReason: String) {
        // failReason is passed through unchanged, in place of the chosen deduction type that the
        // click event sends.
        AutoTrace.get().upload(
            TradeTrackEvents.buildKecoinDeductFailParams(
                countryCode = extra?.mCountryCode ?: "",
                currencyCode = extra?.mCurrencyCode ?: "",
                amount = extra?.mAmount.toString(),
                packageName = extra?.mPackageName ?: "",
                productName = extra?.mProductName ?: "",
                isLogin = if (TextUtils.isEmpty(extra?.mToken)) "0" else "1",
                partnerId = extra?.mPartnerId ?: "",
                order = extra?.mPartnerOrder ?: "",
                token = extra?.processToken ?: "",
                source = extra?.mSource ?: "",
                screenType = extra?.screenType ?: "",
                failReason = failReason
            )
        )
    }
}
