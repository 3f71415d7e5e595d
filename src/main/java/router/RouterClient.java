/*
 * Turns reply maps into Result2 objects and hands them to the registered callback. The two result
 * methods read code and msg from the second map, falling back to a default code, then call the
 * matching dispatch method. Each dispatch reports codes other than 1, logs the result, notifies
 * the callback and counts down the latch.
 */
package router;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import logging.Logger;
import reporting.ErrorReporter;

public class RouterClient {
    private ResponseCallback callback;
    /**
     * When non-null, each dispatch counts it down once, so a thread awaiting it resumes after the
     * expected number of results.
     */
    public CountDownLatch latch;

    public ResponseCallback getCallback() {
        return this.callback;
    }

    public void setCallback(ResponseCallback responseCallback) {
        // A null argument is replaced by a no-op callback; before the first call the field is
        // still null, which dispatch checks.
        if (responseCallback == null) {
            responseCallback = new DefaultCallback();
        }
        this.callback = responseCallback;
    }

    public final void onResponseResult(Map<String, Object> map, Map<String, Object> map2) {
        ResponseCallback.Result2 result2 = new ResponseCallback.Result2();
        String str = "fail to get response";
        // A missing map or code gives -4 with the default message. The code must be a Long or the
        // cast throws; 1L becomes 1.
        if (map2 == null || map2.get("code") == null) {
            result2.setCode(-4);
        } else {
            result2.setCode(Long.valueOf(((Long) map2.get("code")).longValue()).intValue());
            str = (String) map2.get("msg");
        }
        result2.setMsg(str);
        dispatchResponse(result2);
    }

    public final void onAuthResult(Map<String, Object> map, Map<String, Object> map2) {
        ResponseCallback.Result2 result2 = new ResponseCallback.Result2();
        String str = "fail to get response";
        // Same as onResponseResult except that a missing code becomes 401.
        if (map2 == null || map2.get("code") == null) {
            result2.setCode(401);
        } else {
            result2.setCode(Long.valueOf(((Long) map2.get("code")).longValue()).intValue());
            str = (String) map2.get("msg");
        }
        result2.setMsg(str);
        dispatchAuth(result2);
    }

    public void dispatchAuth(ResponseCallback.Result2 result2) {
        // Only code 1 skips the report; any other code, including the -4 and 401 fallbacks, sends
        // its message under failMsg.
        if (1 != result2.getCode()) {
            HashMap hashMap = new HashMap();
            hashMap.put("failMsg", result2.getMsg());
            ErrorReporter.getInstance().getReporter().report((Map<String, String>) hashMap);
        }
        Logger.e("router_response", "onAuth:" + result2.toString());
        ResponseCallback responseCallback = this.callback;
        if (responseCallback != null) {
            responseCallback.onAuth(result2);
        }
        CountDownLatch countDownLatch = this.latch;
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }
    }

    public void dispatchResponse(ResponseCallback.Result2 result2) {
        if (1 != result2.getCode()) {
            HashMap hashMap = new HashMap();
            hashMap.put("failMsg", result2.getMsg());
            ErrorReporter.getInstance().getReporter().report((Map<String, String>) hashMap);
        }
        Logger.e("router_response", "onResponse:" + result2.toString());
        ResponseCallback responseCallback = this.callback;
        if (responseCallback != null) {
            responseCallback.onResponse(result2);
        }
        CountDownLatch countDownLatch = this.latch;
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }
    }
}
