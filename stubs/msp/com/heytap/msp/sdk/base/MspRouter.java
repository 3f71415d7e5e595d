// Stand-in for the service platform SDK's router (com.heytap.msp.sdk.base, not served). The
// platform app is not installed: no provider is found, and each request's answer (result or
// failure) is kept by request id, where its caller reads it.
package com.heytap.msp.sdk.base;

import android.util.Log;

import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MspRouter {
    private static final MspRouter INSTANCE = new MspRouter();
    private final Map<String, Response> answers = new ConcurrentHashMap<>();

    public static MspRouter getInstance() {
        return INSTANCE;
    }

    public boolean isUseApp() {
        return true;
    }

    public boolean hasMspApk() {
        return false;
    }

    public void findProvider() {
    }

    public void reportEvent(int event, Request request) {
        Log.d("MspRouter", "event " + event + " for " + (request == null ? null : request.getRequestId()));
    }

    public void deliverResult(String requestId, Response response) {
        if (requestId != null && response != null) {
            answers.put(requestId, response);
        }
    }

    public void notifyFailure(Request request, Response response) {
        if (request != null) {
            deliverResult(request.getRequestId(), response);
        }
    }

    /** The answer given to a request, or null while there is none. */
    public Response getAnswer(String requestId) {
        return answers.get(requestId);
    }
}
