package outcomes2

import androidx.lifecycle.LiveData

import com.oplus.pay.basic.Resource
import com.oplus.webcontainer.net.response.SuccessResponse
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

/**
 * 收银台结果
 */
interface OutcomesRepository {

    /**
     * 交易信息校验并获取签约信息
     */
    fun fetchPrePay(resultParam: OutcomesParam): LiveData<Resource<SuccessResponse<OutcomesPrePayResponse>>>

    /**
     * 获取支付结果
     */
    fun fetchPayResult(resultParam: OutcomesParam): LiveData<Resource<SuccessResponse<OutcomesResponse>>>

    /**
     * 获取签约结果
     */
    fun fetchSign(resultParam: OutcomesParam): LiveData<Resource<SuccessResponse<OutcomesSignResponse>>>

    /**
     * 获取OldFashioned签约协议
     */
    fun fetchOldFashionedSign(resultParam: OldFashionedParam): LiveData<Resource<SuccessResponse<OldFashionedSignResponse>>>

    /**
     * 获取自动续费在三方的绑定状态
     */
     fun queryBatchChannelStatus(resultParam: BatchQueryChannelStatusParam): LiveData<Resource<SuccessResponse<BatchQueryChannelStatusResponse>>>

    /**
     * 查询自动续费签约结果
     */
    fun querySignResult(resultParam: QuerySignResultParam): LiveData<Resource<SuccessResponse<SignInfo>>>
}
