/*
 * Each method builds a new NoCacheBoundResource whose createCall makes one ConfigApi call, and
 * returns that resource's asLiveData(). Because the request is built inside createCall, the
 * param's fields are read when the resource creates the call, not when the method is entered.
 */
package remote

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.config.model.request.BizConfigParam
import com.oplus.pay.config.model.request.BizConfigRequest
import com.oplus.pay.config.model.request.CategoryNameParam
import com.oplus.pay.config.model.request.CategoryNameRequest
import com.oplus.pay.config.model.request.SpeakerInfoRequest
import com.oplus.pay.config.model.request.SpeakerParam
import com.oplus.pay.config.model.response.BizConfigInfo
import com.oplus.pay.config.model.response.FunctionProtocolConfig
import com.oplus.pay.config.model.response.SpeakerInfo
import com.oplus.pay.net.repository.NoCacheBoundResource
import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import config.ConfigApi
import net2.NetClientFactory

/** [RemoteConfigApi] over the app's [ConfigApi]; the country code also goes in a header. */
class RemoteConfigDataSource : RemoteConfigApi {
    /**
     * Created once per instance from the Retrofit that NetClientFactory returns, and shared by all
     * three calls.
     */
    private val api: ConfigApi = NetClientFactory.getRetrofit().create(ConfigApi::class.java)

    /**
     * Only the category name list goes into the body, and the country code is passed as the
     * separate second argument.
     */
    override fun getFunctionProtocolConfig(categoryNameParam: CategoryNameParam): LiveData<Resource<SuccessResponse<FunctionProtocolConfig>>> =
        object : NoCacheBoundResource<SuccessResponse<FunctionProtocolConfig>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<FunctionProtocolConfig>>> =
                api.queryPrivacyProtocol(CategoryNameRequest(categoryNameParam.categoryNameList), categoryNameParam.countryCode)
        }.asLiveData()

    override fun fetchBizConfig(bizConfigParam: BizConfigParam): LiveData<Resource<SuccessResponse<BizConfigInfo>>> =
        object : NoCacheBoundResource<SuccessResponse<BizConfigInfo>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<BizConfigInfo>>> = with(bizConfigParam) {
                // The four values are positional, so their order must match the BizConfigRequest
                // constructor. The countryCode travels both inside the body and as the second
                // argument, and since both come from the same field they always match.
                api.queryBizConfig(BizConfigRequest(merchantNo, countryCode, currencyCode, platform), countryCode)
            }
        }.asLiveData()

    override fun fetchSpeakerInfo(speakerParam: SpeakerParam): LiveData<Resource<SuccessResponse<SpeakerInfo>>> =
        object : NoCacheBoundResource<SuccessResponse<SpeakerInfo>>() {
            // partnerCode, countryCode and prePayToken come from bizExt, while bizId is read from
            // the param itself.
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<SpeakerInfo>>> = with(speakerParam.bizExt) {
                api.querySpeakerInfo(SpeakerInfoRequest(partnerCode, speakerParam.bizId, countryCode, prePayToken), countryCode)
            }
        }.asLiveData()
}
