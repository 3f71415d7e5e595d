/*
 * Starts the cashier pay initialisation call for a CashierSoltaDexParam and returns its progress
 * as LiveData. The request itself is delegated to the api field, and a CommonBoundResource wraps
 * that source so callers observe Resource<CashierSoltaDexResponse>.
 */
package cashier

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.net.repository.CommonBoundResource
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.trade.model.request.CashierSoltaDexParam
import com.oplus.pay.trade.model.response.CashierSoltaDexResponse
import cashier2.CashierSoltaDexApi

class CashierSoltaDexRepository : CashierSoltaDexSource {
    /**
     * This is the cashier2 package's class of the same simple name, typed here only as its
     * CashierSoltaDexApi interface.
     */
    private val api: CashierSoltaDexApi = cashier2.CashierSoltaDexRepository()
    override fun initCashierPay(cashierSoltaDexParam: CashierSoltaDexParam): LiveData<Resource<CashierSoltaDexResponse>> {
        return object :
            CommonBoundResource<CashierSoltaDexResponse>() {
            /**
             * Supplies the SuccessResponse-wrapped stream; the base class then exposes it through
             * getLiveData with the plain response type.
             */
            override fun createSource(): LiveData<Resource<SuccessResponse<CashierSoltaDexResponse>>> {
                return api.initCashierPay(cashierSoltaDexParam)
            }
        }.getLiveData()
    }
}
