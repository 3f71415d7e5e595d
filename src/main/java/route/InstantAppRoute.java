/*
 * Route for instant-app targets. It rebuilds the launch URI from the query parameters of the given
 * URL merged with the explicit params, adds a default scheme and host, and then launches that URI.
 */
package route;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import launch.Launcher;
import util.UriUtils;

public class InstantAppRoute extends BaseRoute {

    InstantAppRoute(RouteBuilder builder) {
        super(builder);
    }


    private Map<String, Object> buildParams() {
        Map<String, Object> fp = new HashMap<>();
        if (!TextUtils.isEmpty(url)) {
            fp.putAll(UriUtils.parseParams(url));
        }

        // Merges `jsonParams` into the JSON string held under "f" and writes it back into
        // `params`. If "f" is not valid JSON, the exception is swallowed and "f" stays unchanged.
        if (this.jsonParams != null && this.jsonParams.size() > 0) {
            if (params.containsKey("f")) {
                String fi = params.get("f");
                try {
                    JSONObject object = new JSONObject(fi);
                    for (String key : this.jsonParams.keySet()) {
                        object.put(key, this.jsonParams.get(key));
                    }
                    params.put("f", object.toString());
                } catch (Exception e) {
                }
            }

        }
        // Explicit params go in after the URL's own parameters, so they win on a shared key.
        // Example: URL `f=1` and param `f=2` give 2.
        fp.putAll(params);

        // Defaults of `oaps` and `instant` apply only when neither the URL nor the params set
        // them.
        if (!fp.containsKey("scheme")) {
            fp.put("scheme", "oaps");
        }
        if (!fp.containsKey("host")) {
            fp.put("host", "instant");
        }
        return fp;
    }


    @Override
    public void start(Context context) {
        //build url
        String route = UriUtils.buildUri(buildParams());
        Launcher.launch(context, route, params, authParams, jsonParams, extras, callback);
    }
}
