package channel

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.channel.model.request.FastPayRecommendationParam
import com.oplus.pay.channel.model.request.V2PayTypesAggregateParam
import com.oplus.pay.channel.model.response.FastPayRecommendationResponse
import com.oplus.pay.channel.model.response.V2PayTypesAggregate

/**
 * 支付渠道相关查询接口
 *
 */
interface PayChannelRepository {

    /**
     * 获取快支付推荐
     */
    fun getFastPayRecommendation(param: FastPayRecommendationParam): LiveData<Resource<FastPayRecommendationResponse>>

    /**
     * 获取支付类型聚合
     */
    fun getPayTypesAggregate(param: V2PayTypesAggregateParam): LiveData<Resource<V2PayTypesAggregate>>

}
