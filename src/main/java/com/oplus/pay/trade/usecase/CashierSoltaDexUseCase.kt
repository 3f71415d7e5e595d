/*
 * Fetches the cashier's payment channel type by passing the request straight to a repository and
 * returning its LiveData unchanged.
 */
package com.oplus.pay.trade.usecase

import androidx.lifecycle.LiveData
import cashier.CashierSoltaDexRepository
import cashier.CashierSoltaDexSource
import com.oplus.pay.basic.Resource
import com.oplus.pay.trade.model.request.CashierSoltaDexParam
import com.oplus.pay.trade.model.response.CashierSoltaDexResponse

/**
 * 收银台、外链通道类型相关接口
 */
object CashierSoltaDexUseCase {

    /**
     * 请求初始化接口, 获取支付通道类型
     * @param param CashierSoltaDexParam
     * @return LiveData<Resource<CashierSoltaDexResponse>>
     */
    fun fetchCashierSoltaDex(
        param: CashierSoltaDexParam
    ): LiveData<Resource<CashierSoltaDexResponse>> {
        return repository.initCashierPay(param)
    }

    /**
     * Created once on the object's first access, before any fetch can run, and shared by every
     * call.
     */
    private val repository: CashierSoltaDexSource = CashierSoltaDexRepository()
}
