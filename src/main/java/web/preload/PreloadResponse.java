/*
 * Carries a status code, a message and an optional WebResourceResponse for a preload result. The
 * three shorter constructors all funnel into the four-argument one. The InterceptorResponse form
 * copies that object's code and message, and the WebResourceResponse form fixes code 0 with a null
 * message. The remaining forms leave the response null.
 */
package web.preload;

import android.webkit.WebResourceResponse;

import com.heytap.webpro.preload.InterceptorResponse;

public class PreloadResponse {
    private final int code;
    private final String msg;
    private final WebResourceResponse response;

    public PreloadResponse(int code, String msg, String data) {
        this(code, msg, data, null);
    }

    public PreloadResponse(InterceptorResponse response, String text) {
        this(response.getCode(), response.getMsg(), text, null);
    }

    public PreloadResponse(String data, WebResourceResponse response) {
        this(0, null, data, response);
    }

    public PreloadResponse(int code, String msg, String data, WebResourceResponse response) {
        this.code = code;
        this.msg = msg;
        this.response = response;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public WebResourceResponse getResponse() {
        return response;
    }
}
