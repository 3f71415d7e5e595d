/*
 * Declares the config service endpoints. Each one is a POST that carries a request body and a
 * countryCode header, and returns LiveData of an ApiResponse that wraps a SuccessResponse payload.
 */
package config

import androidx.lifecycle.LiveData
import com.oplus.pay.config.model.request.BizConfigRequest
import com.oplus.pay.config.model.request.CategoryNameRequest
import com.oplus.pay.config.model.request.SpeakerInfoRequest
import com.oplus.pay.config.model.response.BizConfigInfo
import com.oplus.pay.config.model.response.FunctionProtocolConfig
import com.oplus.pay.config.model.response.SpeakerInfo
import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * 支付Api ( 配置Api )
 *
 */
interface ConfigApi {

    /**
     * These return types only work if LiveDataCallAdapterFactory is registered with Retrofit. The
     * request is sent once the returned LiveData gets its first active observer.
     */
    @POST("/api/app/pay-flow/v2/get-config")
    fun queryBizConfig(
        @Body request: BizConfigRequest,
        @Header("countryCode") countryCode: String
    ):LiveData<ApiResponse<SuccessResponse<BizConfigInfo>>>


    @POST("/api/app/config/get-privacy-protocol")
    fun queryPrivacyProtocol(
        @Body request: CategoryNameRequest,
        @Header("countryCode") countryCode: String
    ):LiveData<ApiResponse<SuccessResponse<FunctionProtocolConfig>>>


    @POST("/api/conf/v290/get-speaker-info")
    fun querySpeakerInfo(
        @Body request: SpeakerInfoRequest,
        @Header("countryCode") countryCode: String
    ):LiveData<ApiResponse<SuccessResponse<SpeakerInfo>>>
}
