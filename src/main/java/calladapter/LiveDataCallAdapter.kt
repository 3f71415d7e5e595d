/*
 * Adapts Retrofit calls into LiveData that emits an ApiResponse. The adapter wraps each Call in a
 * CallLiveData, which enqueues the request the first time the LiveData gains an active observer. A
 * failure is posted as an ApiErrorResponse. A response is converted by ApiResponse.create and set
 * on the main thread through a Handler.
 */
package calladapter

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.LiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.net.response.ApiErrorResponse
import com.oplus.pay.net.response.ApiResponse
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response

class LiveDataCallAdapter<R>(
    private val responseType: Type
) : CallAdapter<R, LiveData<ApiResponse<R>>> {

    /**
     * @return LiveData
     */
    fun adaptToLiveData(call: Call<R>): LiveData<ApiResponse<R>> {
        return CallLiveData(call)
    }

    override fun adapt(call: Call<R>): LiveData<ApiResponse<R>> {
        return adaptToLiveData(call)
    }

    /**
     * Returns the body type that the factory extracted, so Retrofit's converter parses the body as
     * that type rather than as the ApiResponse wrapper.
     */
    override fun responseType(): Type = responseType


    /**
     * LiveData
     *
     * @property call Call<R>
     * @property started AtomicBoolean
     * @constructor
     */
    class CallLiveData<R> internal constructor(
        private val call: Call<R>
    ) : LiveData<ApiResponse<R>>() {

        /**
         * Set once, on the first activation. Later inactive and active cycles find it already true
         * and do not enqueue again, so later observers only see the value already held.
         */
        private val started = AtomicBoolean(false)

        override fun onActive() {
            super.onActive()
            if (started.compareAndSet(false, true)) {
                call.enqueue(object : Callback<R> {

                    override fun onFailure(call: Call<R>, throwable: Throwable?) {
                        var exceptionName: String? = throwable?.javaClass?.simpleName
                        // A null throwable gives "unknown". An IOException with message "timeout"
                        // gives "IOException", a tab, then "timeout".
                        exceptionName = if (exceptionName == null) "unknown" else exceptionName
                        val errorMessage = "$exceptionName:\t${throwable?.message}"

                        PayLogUtil.d("errorMessage:$errorMessage")

                        // Uses -1 as the code because onFailure has no HTTP response to take a
                        // code from.
                        val errorResp = ApiErrorResponse<R>(-1, errorMessage)

                        // postValue hands the value over to the main thread, whichever thread runs
                        // this callback.
                        this@CallLiveData.postValue(errorResp)
                    }

                    override fun onResponse(call: Call<R>, response: Response<R>) {
                        // Deliver the result on the main thread ahead of other queued messages
                        val handler = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
                            this@CallLiveData.value = msg.obj as ApiResponse<R>
                            true
                        })
                        val message = Message()
                        message.what = 1
                        message.obj = ApiResponse.create(response)
                        handler.sendMessageAtFrontOfQueue(message)
                    }
                })
            }
        }
    }
}
