/*
 * Implements the cashier call by sending one network request through a Retrofit-created service
 * and exposing its outcome as LiveData. Each initCashierPay call builds a fresh
 * NoCacheBoundResource, so nothing is cached between calls.
 */
package cashier2

import androidx.lifecycle.LiveData

import com.oplus.pay.basic.Resource
import com.oplus.pay.net.repository.NoCacheBoundResource
import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.trade.model.request.CashierSoltaDexParam
import com.oplus.pay.trade.model.request.CashierSoltaDexRequest
import com.oplus.pay.trade.model.response.CashierSoltaDexResponse
import app.trade.CashierApi
import net2.NetClientFactory

class CashierSoltaDexRepository : CashierSoltaDexApi {
    /**
     * Created once, when the repository is constructed, and reused by every call.
     */
    private val api: CashierApi =
        NetClientFactory.getRetrofit().create(CashierApi::class.java)

    override fun initCashierPay(cashierSoltaDexParam: CashierSoltaDexParam): LiveData<Resource<SuccessResponse<CashierSoltaDexResponse>>> {
        return object :
            NoCacheBoundResource<SuccessResponse<CashierSoltaDexResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<CashierSoltaDexResponse>>> {
                // The request body is built from the param, and a null countryCode is sent as an
                // empty string; the cast gives the service's return value the type that
                // NoCacheBoundResource expects.
                @Suppress("UNCHECKED_CAST")
                return api.cashierSoltaDex(
                    CashierSoltaDexRequest.fromParam(cashierSoltaDexParam),
                    cashierSoltaDexParam.countryCode.orEmpty()
                ) as LiveData<ApiResponse<SuccessResponse<CashierSoltaDexResponse>>>
            }
        }.asLiveData()
    }
}
