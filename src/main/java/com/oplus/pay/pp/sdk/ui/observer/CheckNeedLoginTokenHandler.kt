package com.oplus.pay.pp.sdk.ui.observer

import androidx.lifecycle.LifecycleOwner
import com.oplus.pay.marketing.model.request.CashierMarketingParam
import com.oplus.pay.pp.sdk.model.PayParameters
import com.oplus.pay.trade.model.request.CashierSoltaDexParam

/**
 * 检查需要登录的 Token 处理器
 *
 * 继承自 [Function2]，接收 [PayParameters] 与 [String] token 两个参数，执行以下逻辑：
 *
 *  - 将 token 设置到 [PayParameters.mToken] 和 [CashierSoltaDexParam.setUserToken]
 *  - 调用 [PreLoadObserver.preLoad] 重新执行收银台预加载
 *
 * @property initParam 收银台初始化参数
 * @property observer 预加载观察者，用于触发预加载流程
 * @property owner 生命周期所有者
 * @property marketingParam 营销参数，用于重新预加载
 */
class CheckNeedLoginTokenHandler(
    private val initParam: CashierSoltaDexParam,
    private val observer: PreLoadObserver,
    private val owner: LifecycleOwner,
    private val marketingParam: CashierMarketingParam
) : Function2<PayParameters?, String?, Unit> {
    /**
     * Apply the new token and restart the preload
     */
    override fun invoke(payParameters: PayParameters?, mToken: String?) {
        // If payParameters is null only initParam receives the token, and preLoad still runs with
        // a null payParameters.
        payParameters?.mToken = mToken
        // A null token becomes an empty string here while mToken keeps the null. Both are set
        // before preLoad so the reload carries the new token.
        initParam.userToken = mToken ?: ""
        observer.preLoad(
            owner, payParameters,
            initParam, marketingParam
        )
    }
}
