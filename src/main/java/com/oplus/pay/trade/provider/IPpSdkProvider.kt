package com.oplus.pay.trade.provider

import android.content.Context
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.facade.template.IProvider
import com.oplus.pay.basic.Resource
import com.oplus.pay.marketing.model.response.CashierMarketingResponse
import com.oplus.pay.trade.model.PayRequest

/**
 * Implementations are looked up through ARouter. The LiveData from getCashierMarketing may emit
 * null, or a Resource whose response is null, so observers must handle both. Its three Boolean?
 * flags also accept null.
 */
interface IPpSdkProvider : IProvider {
    /**
     * 拉起收银台接口
     *
     * @param context    Context
     * @param queryToken 查询Token
     */
    fun openCashier(context: Context?, queryToken: String?)

    /**
     * 获取营销逻辑
     *
     * @param payRequest        支付请求的参数
     * @param cashierUrl        收银台地址
     * @param isFirstQuery      是否首次查询
     * @param isFloatAnimNeed   是否进行浮层动画
     * @param showLevelSelector 是否展示弹窗
     * @param isAutoSelect      是否自动选中
     * @param isFromPay         是否来自支付
     * @param loadType          加载类型
     * @param extraMap          额外信息
     * @return 营销信息
     */
    fun getCashierMarketing(
        payRequest: PayRequest?,
        cashierUrl: String?,
        isFirstQuery: Boolean,
        isFloatAnimNeed: Boolean,
        showLevelSelector: Boolean?,
        isAutoSelect: Boolean?,
        isFromPay: Boolean?,
        loadType: String?,
        extraMap: String?
    ): LiveData<Resource<CashierMarketingResponse>>
}
