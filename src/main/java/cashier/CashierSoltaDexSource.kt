/*
 * Contract for starting cashier pay initialisation and observing its result as LiveData of
 * Resource.
 */
package cashier

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.trade.model.request.CashierSoltaDexParam
import com.oplus.pay.trade.model.response.CashierSoltaDexResponse

interface CashierSoltaDexSource {
    fun initCashierPay(cashierSoltaDexParam: CashierSoltaDexParam): LiveData<Resource<CashierSoltaDexResponse>>
}
