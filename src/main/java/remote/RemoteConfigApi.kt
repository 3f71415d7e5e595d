package remote

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.config.model.request.BizConfigParam
import com.oplus.pay.config.model.request.CategoryNameParam
import com.oplus.pay.config.model.request.SpeakerParam
import com.oplus.pay.config.model.response.BizConfigInfo
import com.oplus.pay.config.model.response.FunctionProtocolConfig
import com.oplus.pay.config.model.response.SpeakerInfo
import com.oplus.webcontainer.net.response.SuccessResponse

/**
 * The config repository's server calls: the business config, the function protocols and the
 * speaker info, each as the server's answer wrapped in a Resource.
 */
interface RemoteConfigApi {
    fun getFunctionProtocolConfig(categoryNameParam: CategoryNameParam): LiveData<Resource<SuccessResponse<FunctionProtocolConfig>>>

    fun fetchBizConfig(bizConfigParam: BizConfigParam): LiveData<Resource<SuccessResponse<BizConfigInfo>>>

    fun fetchSpeakerInfo(speakerParam: SpeakerParam): LiveData<Resource<SuccessResponse<SpeakerInfo>>>
}
