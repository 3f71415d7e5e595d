/*
 * Takes the paired init and marketing preload results, reports how long the preload took, and
 * hands both results to observer.handlePreLoadResult together with the owner and parameters it was
 * built with. Each instance is bound to one preload run through startTime and its request
 * parameters.
 */
package com.oplus.pay.pp.sdk.ui.observer

import androidx.lifecycle.LifecycleOwner
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.marketing.model.request.CashierMarketingParam
import com.oplus.pay.marketing.model.response.CashierMarketingResponse
import com.oplus.pay.pp.sdk.model.PayParameters
import com.oplus.pay.trade.model.request.CashierSoltaDexParam
import com.oplus.pay.trade.model.response.CashierSoltaDexResponse

/**
 * 预加载状态处理器
 *
 * 继承自 [Function1]，接收 [Pair] 泛型状态数据，执行以下逻辑：
 *
 *  - 记录预加载耗时（通过 [PayViewModel.reportCost]）
 *  - 分别获取初始化状态（[CashierSoltaDexResponse]）和营销状态（[CashierMarketingResponse]）
 *  - 将两种状态传递给 [PreLoadObserver.handlePreLoadResult] 处理
 *
 * @property startTime 预加载开始时间（毫秒）
 * @property observer 预加载观察者，用于获取 [PayViewModel] 和处理结果
 * @property payParameters 支付参数
 * @property owner 生命周期所有者
 * @property initParam 收银台初始化参数
 * @property marketingParam 营销参数
 */
class PreLoadStateHandler(
    private val startTime: Long,
    private val observer: PreLoadObserver,
    private val payParameters: PayParameters,
    private val owner: LifecycleOwner,
    private val initParam: CashierSoltaDexParam,
    private val marketingParam: CashierMarketingParam,
) : Function1<Pair<Resource<CashierSoltaDexResponse>?, Resource<CashierMarketingResponse>?>, Unit> {
    /**
     * invoke
     */
    override fun invoke(p1: Pair<Resource<CashierSoltaDexResponse>?, Resource<CashierMarketingResponse>?>) {
        // The time is measured when the pair arrives, not when the request is sent. For example,
        // startTime 1000 and a current time of 1350 give a duration of 350, which is reported as
        // the string "350".
        val duration = System.currentTimeMillis() - startTime
        // The cost report is skipped when payViewModel is null, but the results are still handled
        // below.
        observer.payViewModel?.reportCost(
            payParameters, duration.toString()
        )

        // first is the init response and second is the marketing response. Either one may be null,
        // and a null one is passed on unchanged.
        val initStatus = p1.first
        val marketingStatus = p1.second
        PayLogUtil.logDebugWithTag(
            PreLoadObserver.TAG,
            " initStatus=${initStatus?.status}, marketingStatus=${marketingStatus?.status}"
        )
        // Both results go to one handler call, including nulls, so that handler decides what to do
        // when one of them is missing or failed.
        observer.handlePreLoadResult(
            owner,
            payParameters,
            initParam,
            marketingParam,
            initStatus,
            marketingStatus
        )

    }
}
