/*
 * Makes Retrofit use LiveDataCallAdapter for service methods declared to return
 * LiveData<ApiResponse<T>>, and passes T on as the body type.
 */
package calladapter

import androidx.lifecycle.LiveData
import com.oplus.pay.net.response.ApiResponse
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit

class LiveDataCallAdapterFactory : CallAdapter.Factory() {

    override fun get(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // Returning null lets Retrofit try its other factories for return types that are not
        // LiveData.
        if (getRawType(type) != LiveData::class.java) {
            return null
        }
        // A raw LiveData with no type argument fails this cast.
        val observableType =
            getParameterUpperBound(0, type as ParameterizedType)
        val rawObservableType = getRawType(observableType)
        if (rawObservableType != ApiResponse::class.java) {
            throw IllegalArgumentException("type must be a resource")
        }
        if (observableType !is ParameterizedType) {
            throw IllegalArgumentException(
                "resource must be parameterized"
            )
        }
        // For LiveData<ApiResponse<SuccessResponse<BizConfigInfo>>>, this yields
        // SuccessResponse<BizConfigInfo>.
        val bodyType =
            getParameterUpperBound(0, observableType)
        return LiveDataCallAdapter<Any>(bodyType)
    }
}
