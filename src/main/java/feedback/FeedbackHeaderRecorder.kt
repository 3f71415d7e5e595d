/*
 * Builds a JSON record from feedback request headers and hands it to a background dispatcher. The
 * constructor keeps only the application context, and recordHeaderData reads three header values,
 * adds the OS version and queues a HeaderDataTask.
 */
package feedback

import android.content.Context

import com.customer.feedback.sdk.util.HeaderInfoHelper
import com.customer.feedback.sdk.util.LogUtil

import feedbacktask.HeaderDataTask

import org.json.JSONException
import org.json.JSONObject

import dispatch.DispatchScope
import dispatch.TaskDispatcher

class FeedbackHeaderRecorder(context: Context) {
    @JvmField
    var applicationContext: Context = context.applicationContext

    fun recordHeaderData(headers: Map<String, String>) {
        try {
            val jsonObject = JSONObject()
            // A missing header gives null, and JSONObject.put with a null value removes the key,
            // so that field is left out.
            jsonObject.put("openId", headers["FB-VAID"])
            jsonObject.put("brand", headers["FB-BRAND"])
            jsonObject.put("model", headers["FB-MODEL"])
            jsonObject.put("os", HeaderInfoHelper.getVersion())
            TaskDispatcher.dispatch(DispatchScope.DEFAULT, HeaderDataTask(jsonObject))
        } catch (e: JSONException) {
            // On a JSON error the failure is only logged, and no task is dispatched.
            LogUtil.e(TAG, "recordHeaderData: " + e.message)
        }
    }

    companion object {
        private const val TAG = "feedbacke.feedbackc"
    }
}
