/*
 * Declares the single cashier payment call, which takes the request parameters and returns an
 * observable LiveData of the wrapped server response.
 */
package cashier2

import androidx.lifecycle.LiveData

import com.oplus.pay.basic.Resource
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.trade.model.request.CashierSoltaDexParam
import com.oplus.pay.trade.model.response.CashierSoltaDexResponse

interface CashierSoltaDexApi {
    fun initCashierPay(param: CashierSoltaDexParam): LiveData<Resource<SuccessResponse<CashierSoltaDexResponse>>>
}
