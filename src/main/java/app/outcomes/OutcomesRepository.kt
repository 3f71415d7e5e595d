/*
 * Declares the outcome operations for payments: querying a result, pre-pay, signing, reading sign
 * info, the old-fashioned sign query and a batch query of channel statuses. Each takes a request
 * parameter object and returns a LiveData of Resource wrapping the typed response. Callers get the
 * answer by observing the returned LiveData rather than from a direct return value.
 */
package app.outcomes

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.outcomes.BatchQueryChannelStatusParam
import com.oplus.pay.outcomes.OldFashionedParam
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.QuerySignResultParam
import com.oplus.pay.outcomes.model.BatchQueryChannelStatusResponse
import com.oplus.pay.outcomes.model.OldFashionedSignResponse
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.outcomes.model.OutcomesResponse
import com.oplus.pay.outcomes.model.OutcomesSignResponse
import com.oplus.pay.outcomes.model.SignInfo

interface OutcomesRepository {
    fun query(param: OutcomesParam): LiveData<Resource<OutcomesResponse>>

    fun prePay(param: OutcomesParam): LiveData<Resource<OutcomesPrePayResponse>>

    fun sign(param: OutcomesParam): LiveData<Resource<OutcomesSignResponse>>

    fun querySignInfo(param: QuerySignResultParam): LiveData<Resource<SignInfo>>

    fun queryOldFashionedSign(param: OldFashionedParam): LiveData<Resource<OldFashionedSignResponse>>

    fun batchQueryChannelStatus(param: BatchQueryChannelStatusParam): LiveData<Resource<BatchQueryChannelStatusResponse>>
}
