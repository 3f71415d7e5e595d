/*
 * Serves payment-channel queries by passing each parameter object to a data-source instance. The
 * resulting network LiveData is wrapped in an anonymous CommonBoundResource, and its getLiveData
 * output is returned to callers. Both public methods and both createSource overrides first call
 * PatchProxy.proxy with changeQuickRedirect. When the returned result reports isSupported, its
 * value is cast and returned, and the normal body is skipped. Otherwise the data-source call runs
 * inside createSource.
 */
package channel

import androidx.lifecycle.LiveData
import channel.repository.PayChannelRepository as PayChannelDataSource
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.Resource
import com.oplus.pay.channel.model.request.FastPayRecommendationParam
import com.oplus.pay.channel.model.request.V2PayTypesAggregateParam
import com.oplus.pay.channel.model.response.FastPayRecommendationResponse
import com.oplus.pay.channel.model.response.V2PayTypesAggregate
import com.oplus.pay.net.repository.CommonBoundResource
import com.oplus.webcontainer.net.response.SuccessResponse

class PayChannelRepositoryImpl : PayChannelRepository {
    /**
     * One data-source instance per repository, shared by both queries. The alias keeps its name
     * apart from the PayChannelRepository interface implemented here.
     */
    private val repository = PayChannelDataSource()

    /**
     * 获取FastPay快支付推荐数据
     */
    override fun getFastPayRecommendation(param: FastPayRecommendationParam): LiveData<Resource<FastPayRecommendationResponse>> {
        val result = PatchProxy.proxy(arrayOf<Any>(param), this, changeQuickRedirect, false, 4464, arrayOf<Class<*>>(FastPayRecommendationParam::class.java), LiveData::class.java)
        if (result.isSupported) {
            return result.result as LiveData<Resource<FastPayRecommendationResponse>>
        }
        // createSource yields a Resource of SuccessResponse, while the method returns a Resource
        // of the bare response type. The SuccessResponse is therefore unwrapped inside
        // CommonBoundResource.
        return object :
            CommonBoundResource<FastPayRecommendationResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<FastPayRecommendationResponse>>> {
                val sourceResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 4467, arrayOfNulls<Class<*>>(0), LiveData::class.java)
                if (sourceResult.isSupported) {
                    return sourceResult.result as LiveData<Resource<SuccessResponse<FastPayRecommendationResponse>>>
                }
                // param is captured from the enclosing call, so each returned LiveData stays bound
                // to the parameter it was created with.
                return repository.fetchFastPayRecommendation(param)
            }
        }.getLiveData()
    }

    /**
     * 获取支付方式聚合数据
     */
    override fun getPayTypesAggregate(param: V2PayTypesAggregateParam): LiveData<Resource<V2PayTypesAggregate>> {
        val result = PatchProxy.proxy(arrayOf<Any>(param), this, changeQuickRedirect, false, 4462, arrayOf<Class<*>>(V2PayTypesAggregateParam::class.java), LiveData::class.java)
        if (result.isSupported) {
            return result.result as LiveData<Resource<V2PayTypesAggregate>>
        }
        return object :
            CommonBoundResource<V2PayTypesAggregate>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<V2PayTypesAggregate>>> {
                val sourceResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 4469, arrayOfNulls<Class<*>>(0), LiveData::class.java)
                if (sourceResult.isSupported) {
                    return sourceResult.result as LiveData<Resource<SuccessResponse<V2PayTypesAggregate>>>
                }
                return repository.fetchPayTypesAggregate(param)
            }
        }.getLiveData()
    }


    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
