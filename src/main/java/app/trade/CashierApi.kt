package app.trade

import androidx.lifecycle.LiveData

import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.trade.model.request.CashierSoltaDexRequest
import com.oplus.pay.trade.model.response.CashierSoltaDexResponse

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * 收银台接口
 */
interface CashierApi {

    /**
     * 收银台初始化接口, 查询支付渠道列表
     */
    @POST("/api/app/pay-flow/v2/cashier-pay-init")
    fun cashierSoltaDex(
        @Body param: CashierSoltaDexRequest,
        @Header("countryCode") countryCode: String
    ) : LiveData<ApiResponse<SuccessResponse<CashierSoltaDexResponse?>>>

}
