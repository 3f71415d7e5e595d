package app.settings.repository

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.settings.net.model.UnBindPayInfoResponse
import com.oplus.pay.settings.net.model.UserBindPayInfo

/**
 * Description  数据请求接口类
 *
 */
interface SettingsRemoteSource {
    /**
     * 查询用户支付方式数据
     * @param token String
     * @param country String
     * @param payType String
     * @return LiveData<Resource<SuccessResponse<UserBindPayInfo>>>
     */
    fun queryUserBindPayInfo(
        token: String?,
        country: String,
        payType: String?
    ): LiveData<Resource<SuccessResponse<UserBindPayInfo>>>

    /**
     * 解除支付方式绑定
     * @param token String
     * @param payType String
     * @param unbindId String
     * @param country String
     * @return LiveData<Resource<SuccessResponse<UnBindPayInfoResponse>>>
     */
    fun unbindPayInfo(
        token: String,
        payType: String,
        unbindId: String,
        country: String
    ): LiveData<Resource<SuccessResponse<UnBindPayInfoResponse>>>

    /**
     * 更新默认支付方式接口
     * @param processToken String
     * @param defaultPayType String
     * @param status String
     * @param country String
     * @return LiveData<Resource<SuccessResponse<Any>>>
     */
    fun queryProcessStatus(processToken: String, defaultPayType: String, status: String, country: String): LiveData<Resource<SuccessResponse<Any>>>

}
