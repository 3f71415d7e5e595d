package netrequest;

import java.util.Map;

/** A request of the web library's network engine: its url and headers. */
public class BaseRequest<T> {
    private final String url;
    private final Map<String, String> headers;

    public BaseRequest(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public String getUrl() { return url; }
    public Map<String, String> getHeaders() { return headers; }
}
