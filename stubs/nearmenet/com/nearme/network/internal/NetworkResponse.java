// Stand-in for the NearMe network library's raw answer (com.nearme.network.internal, not served):
// status, headers and a body that is read from its stream on first use.
package com.nearme.network.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class NetworkResponse {
    public int statusCode;
    public String statusMsg;
    public String protocol;
    public boolean notModified;
    public Map<String, String> headers;
    public byte[] data;
    private InputStream inputStream;
    private String url;

    public int getCode() {
        return statusCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void updateInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public String get(String header) {
        return headers == null ? null : headers.get(header);
    }

    public synchronized byte[] getData() throws IOException {
        if (data == null && inputStream != null) {
            try (InputStream in = inputStream) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                data = out.toByteArray();
            } finally {
                inputStream = null;
            }
        }
        return data;
    }

    public synchronized void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
                // the body is given up either way
            }
            inputStream = null;
        }
    }
}
