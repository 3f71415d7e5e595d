/*
 * Sends an HTTPS POST with optional headers, query parameters and JSON body, and returns the
 * response body as a string. buildQuery joins the parameter map into a query string, which post
 * appends after a '?' on the URL. post then opens a TLS connection, writes the body and reads the
 * reply only on status 200. Each caught exception is printed and yields a null result.
 */
package https;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import logging2.AppLogger;

/**
 * Description : 支持Https的有关方法
 */
public class HttpsUtils {

    /**
     * Pairs are joined as key=value with '&' in the map's iteration order and without URL
     * encoding, so {a=1, b=2} gives a=1&b=2. A null or empty map returns an empty string and logs
     * nothing.
     */
    private static String buildQuery(Map<String, String> httpParams) {
        String linkParams = "";
        if (null != httpParams && httpParams.size() >= 1) {
            for (Map.Entry entry : httpParams.entrySet()) {
                if (!TextUtils.isEmpty(linkParams)) {
                    linkParams += "&";
                }
                linkParams += (String) entry.getKey() + "=" + (String) entry.getValue();
            }
            AppLogger.log("HttpsUtils", "linkParams : " + linkParams);
        }
        return linkParams;
    }

    /**
     * Synchronized on the class, so concurrent callers run one request at a time. Returns null on
     * a caught exception, a non-200 status, or an empty body.
     */
    public static synchronized String post(String url, Map<String, String> httpHeaders, Map<String, String> httpParams, String jsonParams) {
        String requestResult = null;
        String links = "";
        if (null != httpParams) {
            links = buildQuery(httpParams);
        }
        HttpsURLConnection conn = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Default trust managers: server certificates are validated by the platform
            sc.init(null, null, null);
            // The '?' is always appended, so with no parameters the URL ends in a bare '?'. The
            // cast requires an https URL.
            conn = (HttpsURLConnection) new URL(url + "?" + links).openConnection();
            conn.setSSLSocketFactory(sc.getSocketFactory());
            if (null != httpHeaders && httpHeaders.size() > 0) {
                for (Map.Entry<String, String> entry : httpHeaders.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            if (jsonParams != null) {
                // The body is sent encoded as UTF-8.
                dos.write(jsonParams.getBytes("UTF-8"));
            }
            // Closing the stream finishes the request body; a null jsonParams posts an empty body.
            dos.flush();
            dos.close();
            // For error statuses getInputStream throws an IOException, which the catch below turns
            // into a null result.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            try {
                if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                    // Lines are joined with no separator, so body lines "ab" and "cd" give "abcd".
                    String str = reader.readLine();
                    while (str != null) {
                        if (requestResult != null) {
                            str = requestResult + str;
                        }
                        requestResult = str;
                        str = reader.readLine();
                    }
                }
            } finally {
                reader.close();
            }
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return requestResult;
    }


}
