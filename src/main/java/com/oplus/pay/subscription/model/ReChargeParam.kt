/*
 * Holds the inputs of one recharge request; as a data class its equals, hashCode and copy cover
 * every constructor field, and only sdkStartTime can change after construction.
 */
package com.oplus.pay.subscription.model

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
data class ReChargeParam(
    val mCountryCode: String,
    val mCurrencyCode: String,
    val mCurrencyName: String,
    val mProductName: String,
    val mProductDesc: String,
    val mExchangeRatio: String,
    val mPartnerId: String,
    val mToken: String,
    val mNotifyUrl: String,
    val mPartnerOrder: String,
    val isAccount: String,
    val mSource: String,
    val mAmount: Double,
    val mCount: Int = 1,
    val mType: Int = 0,
    val mPackageName: String,
    val mAppVersion: String,
    val extraInfo: String? = null,
    val mChannelId: String = "",
    val mAutoOrderChannel: String = "",
    var sdkStartTime: Long = 0,         // 调用sdk时刻的时间戳
    val mShowCpSmsChannel: Boolean = false,
    val mUseCachedChannel: Boolean = false,
    val mChargeLimit: Float = 0.01f
) {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null;
    }
}
