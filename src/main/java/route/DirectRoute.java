/*
 * Route that passes the builder's URL and parameter maps straight to `Launcher`, without rewriting
 * the URL.
 */
package route;

import android.content.Context;

import launch.Launcher;

public class DirectRoute extends BaseRoute {

    DirectRoute(RouteBuilder builder) {
        super(builder);
    }

    @Override
    public void start(Context context) {
        Launcher.launch(context, url, params, authParams, jsonParams, extras, callback);
    }
}
