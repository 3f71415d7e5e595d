/*
 * Declares the Retrofit endpoints for unbinding a payment method, changing the default pay type
 * and listing a user's bound pay methods. Each call sends its request object as a POST body, adds
 * a countryCode header and returns LiveData. Because of that, the Retrofit instance needs a call
 * adapter that produces LiveData.
 */
package app.paymentapi

import androidx.lifecycle.LiveData
import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.settings.net.model.UnBindPayInfoRequest
import com.oplus.pay.settings.net.model.UnBindPayInfoResponse
import com.oplus.pay.settings.net.model.UpdateDefaultPayTypeRequest
import com.oplus.pay.settings.net.model.UserBindPayInfo
import com.oplus.pay.settings.net.model.UserBindPayInfoRequest
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * 支付渠道 API Service
 */
interface PaymentInfoApi {

    @POST("/api/pay-info/v1/unbind-user-pay-info")
    fun unbindPayInfo(
        @Body body: UnBindPayInfoRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<UnBindPayInfoResponse>>>

    /**
     * The success payload is typed as Any, so callers get no parsed model from this response.
     */
    @POST("/api/user-info/v410/update-default-pay-type")
    fun updateDefaultPayType(
        @Body body: UpdateDefaultPayTypeRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<Any>>>

    @POST("/api/pay-info/v510/query-user-pay-info-list")
    fun queryUserPayInfoList(
        @Body body: UserBindPayInfoRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<UserBindPayInfo>>>

}
