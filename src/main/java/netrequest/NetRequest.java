package netrequest;

import java.util.Map;

/** A GET of a page resource through the web library's network engine. */
public class NetRequest<T> extends BaseRequest<T> {
    public NetRequest(String url, Map<String, String> headers) {
        super(url, headers);
    }
}
