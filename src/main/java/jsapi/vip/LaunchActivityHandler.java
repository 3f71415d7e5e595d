/*
 * Base JS bridge handler registered as method "launchActivity" in namespace "vip". Subclasses turn
 * the request and its JSON params into a string map. handle then reports that map to the page as
 * the success payload, and every outcome, failures included, reaches the page only through the
 * callback.
 */
package jsapi.vip;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.Map;

import org.json.JSONObject;

import com.oplus.web.container.comunication.jsapi.AbstractJsApi;

import jsbridge.JsApiCallback;
import jsbridge.JsApiParams;
import jsbridge.JsApiRequest;

public abstract class LaunchActivityHandler extends AbstractJsApi {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Returning null reports failure 5000 with "map is null"; the request and raw JSON params are
     * passed through as received.
     */
    public abstract Map<String, String> parseParams(JsApiRequest jsApiRequest, JSONObject jSONObject);

    public LaunchActivityHandler() {
        super("vip", "launchActivity");
    }

    @Override
    public boolean handle(JsApiRequest jsApiRequest, JsApiParams jsApiParams, JsApiCallback jsApiCallback) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{jsApiRequest, jsApiParams, jsApiCallback}, this, changeQuickRedirect, false, 7110, new Class[]{JsApiRequest.class, JsApiParams.class, JsApiCallback.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        try {
            // Any Throwable from parsing or from reading params becomes failure 5000 carrying its
            // message.
            Map<String, String> parseParams = parseParams(jsApiRequest, jsApiParams.getParams());
            if (parseParams == null) {
                callbackFailure(jsApiCallback, 5000, "map is null");
                // handle returns true on every path, so success or failure is visible only through
                // the callback.
                return true;
            }
            // The map's entries become the top-level keys of the JSON result.
            callbackSuccess(jsApiCallback, new JSONObject(parseParams));
        } catch (Throwable th) {
            callbackFailure(jsApiCallback, 5000, th.getMessage());
        }
        return true;
    }
}
