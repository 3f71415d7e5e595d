/*
 * Acts as a one-argument function that ignores its argument. While feedbacka.f is null nothing
 * happens; otherwise the JSON entries are converted and delivered in one batch.
 */
package feedback

import android.text.TextUtils
import com.customer.feedback.sdk.feedbacka
import com.customer.feedback.sdk.model.RequestData
import org.json.JSONObject
import sv.h_2

/**
 * Hands every non-empty entry of [feedbackJson] as [RequestData] to the registered request callback.
 */
class FeedbackDataDispatcher(val feedbackJson: JSONObject) : (h_2) -> Unit {
    override fun invoke(scope: h_2) {
        feedbacka.f?.let {
            // 实际处理数据请求的地方。
            val result = mutableListOf<RequestData>()
            feedbackJson.keys().forEach {
                val getDataResult = feedbackJson.optString(it)
                // Empty values are skipped, and so are entries that RequestData.fromString maps to
                // null. If every entry is skipped, an empty list is still delivered.
                if (!TextUtils.isEmpty(getDataResult)){
                    RequestData.fromString(it, getDataResult)?.apply {
                        result.add(this)
                    }
                }
            }
            it.onRequestMade(result)
        }
    }
}
