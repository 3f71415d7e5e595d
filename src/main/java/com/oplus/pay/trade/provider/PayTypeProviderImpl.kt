/*
 * Implements the pay type service under an ARouter path: info reads and preloading go to
 * PreLoadViewModel, while code checks compare exact strings.
 */
package com.oplus.pay.trade.provider

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.trade.usecase.PreLoadViewModel

@Route(path = "/TradeCenter/trade_pay_type_api")
class PayTypeProviderImpl : IPayTypeProvider {
    override fun getPayTypeInfo(): String? {
        return PreLoadViewModel.getPayTypeInfo()
    }

    override fun isRetryCode(retCode: String): Boolean {
        // Only these two exact codes count as retryable; any other string, including an empty one,
        // returns false.
        return retCode == "32013" || retCode == "32026"
    }

    override fun isUnsupportedCode(retCode: String): Boolean {
        return retCode == "32018"
    }

    override fun preLoadPayTypes(context: Context) {
        PreLoadViewModel.preloadConnections(context)
    }
}
