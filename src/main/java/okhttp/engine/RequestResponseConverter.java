/*
 * Translates between this library's request and response types and OkHttp's. toRequestBody turns a
 * RequestBody into an OkHttp body with a media type. toNetworkResponse copies protocol, status,
 * headers and a streaming body from an OkHttp response into a NetworkResponse without reading the
 * body.
 */
package okhttp.engine;

import android.text.TextUtils;

import com.nearme.network.internal.NetworkResponse;

import proto.ProtoBody;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import http.RequestBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.Response;

public class RequestResponseConverter {

    /**
     * An empty type falls back to the protostuff media type. A ProtoBody whose content is null but
     * whose raw content is set is sent from the raw content; otherwise the content must be
     * non-null. Both failures surface as IOException.
     */
    public static okhttp3.RequestBody toRequestBody(RequestBody requestBody) throws IOException {
        if (requestBody == null) {
            throw new IOException("body is null");
        }
        MediaType mediaType;
        if (!TextUtils.isEmpty(requestBody.getType())) {
            mediaType = MediaType.g(requestBody.getType());
        } else { // 如果没设置content-type,则使用默认类型
            mediaType = MediaType.g("application/x-protostuff; charset=UTF-8");
        }

        if (requestBody instanceof ProtoBody) {
            ProtoBody body = (ProtoBody) requestBody;
            if (body.getContent() == null && body.getRawContent() != null) {
                return okhttp3.RequestBody.create(mediaType, body.getRawContent());
            }
        }
        if (requestBody.getContent() == null) {
            throw new IOException("body content is null!");
        }
        return okhttp3.RequestBody.create(mediaType, requestBody.getContent());
    }

    /**
     * notModified is true exactly when the status is 304. Each header is put into a HashMap by
     * name, so for a repeated name only the last value is kept. With no headers, the map is not
     * assigned here.
     */
    public static NetworkResponse toNetworkResponse(Response okResp) {
        if (null == okResp) {
            return null;
        }
        NetworkResponse response = new NetworkResponse();
        response.protocol = okResp.e0().toString();
        response.notModified = okResp.o() == HttpURLConnection.HTTP_NOT_MODIFIED;
        response.statusCode = okResp.o();
        response.statusMsg = okResp.Q();
        // set header
        Headers headers = okResp.N();
        if (headers != null && headers.size() != 0) {
            response.headers = new HashMap<>(headers.size());
            for (int i = 0; i < headers.size(); i++) {
                response.headers.put(headers.d(i), headers.i(i));
            }
        }
        // The body is wrapped rather than read, so it stays open until the stream is closed.
        ResponseBody body = okResp.c();
        if (body != null) {
            response.updateInputStream(new ResponseBodyStream(body));
        }
        response.setUrl(okResp.h0().k().u().toString());
        return response;
    }

}
