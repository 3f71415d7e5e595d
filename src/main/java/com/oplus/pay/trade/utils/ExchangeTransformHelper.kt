/*
 * Converts an amount in the CCI currency to the local currency using the rate in that country's
 * biz config. It returns the rounded amount as a plain string, paired with the resulting currency
 * code.
 */
package com.oplus.pay.trade.utils

import android.util.Pair
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.CurrencyType
import com.oplus.pay.config.ConfigHelper
import java.math.BigDecimal

object ExchangeTransformHelper {
    fun convertCciToLocal(
        oriAmount: String?,
        currencyCode: String,
        partnerCode: String,
        countryCode: String
    ): Pair<String, String> {
        val info =
            ConfigHelper.getBizConfig(ConfigHelper.buildCacheKey("", countryCode, ""))
        // The first rate entry with a CCI source wins. If there is none, the rate becomes "1" and
        // the currency stays currencyCode, so the amount is only rescaled.
        val county = info?.exchangeRateList?.firstOrNull {
            it.srcCurrency == CurrencyType.CCI.value
        }
        val cciToLocalRate = county?.srcToDstRate ?: "1"
        // 本地币种为 SGD 时，展示 3 位小数
        val needShowFloat = county?.dstCurrency in listOf<String>("SGD")
        PayLogUtil.logInfoWithTag("ExchangeTransformHelper","cciToLocalRate: $cciToLocalRate  needShowFloat: $needShowFloat")
        // A null oriAmount counts as 0. ROUND_UP rounds away from zero, so 10 × 1.2345 = 12.345
        // becomes 12.35 at scale 2, or stays 12.345 at scale 3 for SGD.
        val cciToLocalValue = (BigDecimal(oriAmount ?: "0").multiply(BigDecimal(cciToLocalRate))
            .setScale(if (needShowFloat) 3 else 2, BigDecimal.ROUND_UP))
        PayLogUtil.logErrorWithTag("ExchangeTransformHelper","cciToLocalAmount: $cciToLocalValue  \t cciValue origBalance:$oriAmount ")

        val newCurrency = county?.dstCurrency ?: currencyCode
        PayLogUtil.logInfoWithTag("ExchangeTransformHelper","currency: $newCurrency")
        return Pair(cciToLocalValue.toPlainString(), newCurrency)
    }
}
