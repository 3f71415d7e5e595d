package jsbridge;

import android.app.Activity;

/**
 * The page side of a JS API call: the web container fragment that received it. Executors read its
 * activity; the container answers with the URL of the page that made the call.
 */
public interface JsApiRequest {

    Activity getActivity();

    /**
     * URL of the page loaded in the container, whose host decides the security level.
     */
    String getPageUrl();
}
