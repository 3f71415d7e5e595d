/*
 * Collects the URL, callback and parameter maps for a router request; `build` picks the route type
 * from the URL prefix.
 */
package route;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import router.ResponseCallback;
import router.Router;

public class RouteBuilder extends Router.Builder {
    String url;
    ResponseCallback callback;

    Map<String, String> params = new HashMap<>();
    Map<String, String> authParams = new HashMap<>();
    Map<String, String> jsonParams = null;
    Map<String, String> extras = null;

    /**
     * Origin and secret are stored only in `authParams`, which every route passes to `Launcher`.
     */
    public RouteBuilder(String origin, String secret) {
        setOrigin(origin);
        setSecret(secret);
    }

    private Router.Builder setOrigin(String origin) {
        authParams.put("origin", origin);
        return this;
    }

    private Router.Builder setSecret(String secret) {
        authParams.put("secret", secret);
        return this;
    }


    @Override
    public Router.Builder setUrl(String route) {
        this.url = route;
        return this;
    }


    @Override
    public Router.Builder setCallback(ResponseCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public Router.Request build() {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("oaps://instant/app")) {
                return new DirectRoute(this);
            }
        }
        return new InstantAppRoute(this);
    }
}
