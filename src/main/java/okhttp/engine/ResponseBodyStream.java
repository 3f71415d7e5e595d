/*
 * Adapts an OkHttp ResponseBody to an InputStream: every read delegates to the body's byte stream,
 * and close releases the body.
 */
package okhttp.engine;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class ResponseBodyStream extends InputStream {
    private ResponseBody body;

    public ResponseBodyStream(ResponseBody body) {
        this.body = body;
    }

    /**
     * InputStream.close does nothing, so closing the body is what actually releases it.
     */
    @Override
    public void close() throws IOException {
        super.close();
        body.close();
    }

    /**
     * Each call asks the body for its byte stream again instead of keeping one in a field.
     */
    @Override
    public int read() throws IOException {
        return body.byteStream().read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return body.byteStream().read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return body.byteStream().read(b, off, len);
    }
}
