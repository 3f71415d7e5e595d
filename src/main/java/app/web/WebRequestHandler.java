/*
 * Declares a handler that says whether it accepts a string and delivers JSON for it through a
 * PreloadCallback.
 */
package app.web;

import org.json.JSONObject;

public interface WebRequestHandler {

   boolean canHandle(String str);

   void fetchJson(String str, PreloadCallback<JSONObject> preloadCallback);

}
