// Stand-in for the feedback SDK's request hook (obfuscated name kept, not served): f is the
// callback that the feedback page registers to receive the app's data; none is registered here.
package com.customer.feedback.sdk;

import com.customer.feedback.sdk.model.RequestData;

import java.util.List;

public class feedbacka {
    public static RequestCallback f;

    public interface RequestCallback {
        void onRequestMade(List<RequestData> data);
    }
}
