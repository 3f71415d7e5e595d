/*
 * Declares a single hook that returns an Android WebResourceResponse for a given string.
 */
package app.web;

import android.webkit.WebResourceResponse;

public interface WebResourceInterceptor {

   WebResourceResponse intercept(String str);

}
