/*
 * Turns an HTTP response from the key-management service into a BaseOmkmsResponse built by the
 * transport's request method. handleResponse validates its inputs, reads the status and body, and
 * branches on the status. On 200 it parses a JSON Pack, matches its request id against the
 * outgoing request, verifies the signature over the header and payload strings, and decrypts the
 * payload either white-box or with the supplied keys. On 500 it parses a KMSError, and any other
 * status is passed through. After the argument check, failures come back as codes: 1013 for
 * malformed server data, 1005 for failed verification or decryption, 1008 for an IOException.
 */
package app.tortetro;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.omas.omkms.data.b_2;
import com.heytap.omas.omkms.network.request.BaseOmkmsRequest;
import com.heytap.omas.omkms.network.response.BaseOmkmsResponse;
import com.heytap.omas.proto.Omkms3;

import app.util.JsonUtils;
import logging.Logger;

import app.util.ByteArrayUtils;

import cloud.norvilor.TortetroTransport;

import crypto.CryptoProvider;
import crypto.SignatureVerifier;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;

import okhttp3.z_2;

public final class TortetroResponseHandler {
    private static final String TAG = "ResponseHandler";

    /**
     * sessionKey and otk are read only on the SessionKey/OTK path; the white-box path and the
     * error branches ignore them.
     */
    public static BaseOmkmsResponse handleResponse(
            Context context, b_2 initParamData,
            z_2 response, TortetroTransport factory, BaseOmkmsRequest tortetroRequest,
            byte[] sessionKey, byte[] otk) {
        // A null among these five arguments is logged together with all five values and then
        // rejected by throwing rather than by a coded response.
        if (context == null || initParamData == null || response == null
                || factory == null || tortetroRequest == null) {
            StringBuilder builder = new StringBuilder();
            builder.append("handle: parameter invalid.")
                    .append("context: ").append(context)
                    .append(",initParamData: ").append(initParamData)
                    .append(",response:").append(response)
                    .append(",factory:").append(factory)
                    .append(",tortetroRequest:").append(tortetroRequest);
            Logger.error(TAG, builder.toString());
            throw new IllegalArgumentException("handle: parameter invalid.");
        }
        // the results of these calls are not used
        response.g0();
        response.r0();
        response.S().h0().f().toString();
        int code = response.o();
        Logger.info(TAG, "handle: server response'code=" + code);

        try {
            // The whole body is read into memory before the status switch, so the 200 and 500
            // branches both work from the same bytes.
            byte[] responseBodyBytes = response.c().bytes();
            int length = responseBodyBytes.length;

            switch (code) {
                case HttpURLConnection.HTTP_OK: //200
                    // An empty body on 200 cannot hold a Pack, so it is treated as malformed
                    // server data with code 1013.
                    if (responseBodyBytes.length == 0) {
                        Logger.error(TAG, "handle: http status code:" + HttpURLConnection.HTTP_OK
                                + " ,but sever data illegal, body:" + Arrays.toString(responseBodyBytes)
                                + ",request_id:" + tortetroRequest.getHeader().getRequestId());
                        return factory.request(1013, null, null);
                    }

                    // The bytes are decoded with the platform default charset before JSON parsing.
                    String packString = new String(responseBodyBytes);
                    if (TextUtils.isEmpty(packString)) {
                        Logger.error(TAG, "handle:http status code:" + HttpURLConnection.HTTP_OK
                                + " ,but sever data illegal, packString:" + packString
                                + ",request_id:" + tortetroRequest.getHeader().getRequestId());
                        return factory.request(1013, null, null);
                    }

                    Omkms3.Pack pack = JsonUtils.fromJson(packString, Omkms3.Pack.class);
                    Omkms3.Header responseHeader = pack.getHeader();

                    if (responseHeader == null) {
                        Logger.error(TAG, "handle:http status code:" + HttpURLConnection.HTTP_OK
                                + " ,but sever data illegal, headerString:" + pack.getHeaderString()
                                + ",request_id:" + tortetroRequest.getHeader().getRequestId());
                        return factory.request(1013, null, null);
                    }
                    // The response must echo the request id of this call; any other id is not
                    // accepted as the answer to this request and yields 1013.
                    if (!tortetroRequest.getHeader().getRequestId().equals(responseHeader.getRequestId())) {
                        Logger.error(TAG, "handle: response_id not equals to request_id.request_id："
                                + tortetroRequest.getHeader().getRequestId() + ",response_id：" + responseHeader.getRequestId());
                        return factory.request(1013, null, null);
                    }

                    // An empty key type skips signature checks and decryption and returns the raw
                    // payload string with code 0; the log text marks this as the certificate
                    // request case.
                    if (TextUtils.isEmpty(responseHeader.getKeyType())) {
                        Logger.info(TAG, "handle: responseHeader'keyType is null,indicate request kms cert.request_id:"
                                + tortetroRequest.getHeader().getRequestId() + ",response_id:" + responseHeader.getRequestId());

                        return factory.request(0, pack, pack.getPayloadString());
                    }

                    if (TextUtils.isEmpty(pack.getPayloadString())) {
                        Logger.error(TAG, "handle:http status code:" + HttpURLConnection.HTTP_OK
                                + " ,but sever data illegal, payloadString:" + pack.getPayloadString()
                                + ",request_id:" + tortetroRequest.getHeader().getRequestId());
                        return factory.request(1013, null, null);
                    }

                    //parse signature data
                    byte[] headerStringBytes = pack.getHeaderString().getBytes();
                    byte[] payloadStringBytes = pack.getPayloadString().getBytes();
                    // The signed content is the header string bytes followed directly by the
                    // payload string bytes, with no separator. For example, header "ab" and
                    // payload "cd" are verified as "abcd", so verification depends on this exact
                    // order.
                    byte[] signBytes = ByteArrayUtils.concatenate(headerStringBytes, payloadStringBytes);
                    Omkms3.CMSSignedData signature = pack.getSignature();
                    if (signature == null) {
                        Logger.error(TAG, "handle:http status code:" + HttpURLConnection.HTTP_OK
                                + " ,but sever data illegal, signature:" + pack.getSignatureString()
                                + ",request_id:" + tortetroRequest.getHeader().getRequestId());
                        return factory.request(1013, null, null);
                    }

                    // The key type decides both steps. "WB" verifies with initParamData and
                    // decrypts white-box, while "SessionKey" or "OTK" verifies with otk and
                    // decrypts with sessionKey. Any other type yields 1013.
                    if ("WB".equals(responseHeader.getKeyType())) {
                        //verify response
                        if (!SignatureVerifier.verifyWhiteBox(initParamData, signBytes, signature)
                        ) {
                            Logger.error(TAG, "handle: responseData verify fail."
                                    + "type:" + responseHeader.getKeyType()
                                    + ",request_id:" + tortetroRequest.getHeader().getRequestId());
                            return factory.request(1005, null, null);
                        }

                        responseHeader.getKeyType();

                        //decrypt response
                        Omkms3.CMSEncryptedData payload = pack.getPayload();
                        // The provider is looked up with initParamData.c(), the same lookup used
                        // on the key-based path below.
                        byte[] plainDataBytes = CryptoProvider.getInstance(initParamData.c()).whiteBoxDecrypt(context, initParamData, payload);

                        // A null from decryption is the only failure signal here, and it is
                        // reported as 1005, the same code as a failed signature.
                        if (plainDataBytes == null) {
                            Logger.error(TAG, "handle:responseData decrypt fail.type:" + responseHeader.getKeyType()
                                    + ",request_id:" + tortetroRequest.getHeader().getRequestId());
                            return factory.request(1005, null, null);
                        }

                        String encData = new String(plainDataBytes);
                        responseHeader.getKeyType();
                        return factory.request(0, pack, encData);

                    } else if ("SessionKey".equals(responseHeader.getKeyType()) ||
                            "OTK".equals(responseHeader.getKeyType())) {
                        //verify response
                        if (!SignatureVerifier.verifyWithKey(signBytes, otk, signature)
                        ) {
                            Logger.error(TAG, "handle: responseData verify fail."
                                    + "type:" + responseHeader.getKeyType()
                                    + ",request_id:" + tortetroRequest.getHeader().getRequestId());
                            return factory.request(1005, null, null);
                        }

                        //session key decrypt
                        Omkms3.CMSEncryptedData payload = pack.getPayload();
                        // Verification above uses otk while decryption here uses sessionKey, so
                        // the two keys serve different steps for the same response.
                        byte[] plainDataBytes = CryptoProvider.getInstance(initParamData.c()).decrypt(payload, sessionKey);

                        if (plainDataBytes == null) {
                            Logger.error(TAG, "handle: responseData fail."
                                    + "type:" + responseHeader.getKeyType()
                                    + ",request_id:" + tortetroRequest.getHeader().getRequestId());
                            return factory.request(1005, null, null);
                        }

                        // The decrypted bytes become text with the default charset and are
                        // returned with code 0 alongside the original pack.
                        String encData = new String(plainDataBytes);
                        return factory.request(0, pack, encData);
                    } else {
                        Logger.error(TAG, "handle: Server keyType error." +
                                "should not take place always,responseHeader'keyType:" + responseHeader.getKeyType());

                        return factory.request(1013, null, null);
                    }

                // A 500 carries a JSON KMSError. Its own code becomes the result code, so callers
                // see the server's detail code instead of 500.
                case HttpURLConnection.HTTP_INTERNAL_ERROR: //500
                    if (responseBodyBytes.length == 0) {
                        Logger.error(TAG, "handle: http status code:" + HttpURLConnection.HTTP_INTERNAL_ERROR
                                + " ,but sever data illegal, body:" + Arrays.toString(responseBodyBytes)
                                + ",request_id:" + tortetroRequest.getHeader().getRequestId());
                        return factory.request(1013, null, null);
                    }

                    String kmsErrorJsonString = new String(responseBodyBytes);
                    if (TextUtils.isEmpty(kmsErrorJsonString)) {
                        Logger.error(TAG, "handle:http status code:" + HttpURLConnection.HTTP_INTERNAL_ERROR
                                + ", sever data illegal, kmsErrorJsonString:" + kmsErrorJsonString
                                + ",request_id:" + tortetroRequest.getHeader().getRequestId());
                        return factory.request(1013, null, null);
                    }

                    // Only a non-empty body reaches this parse; the empty checks above mirror
                    // those in the 200 branch.
                    Omkms3.KMSError kmsError = JsonUtils.fromJson(kmsErrorJsonString,
                            Omkms3.KMSError.class);
                    Logger.error(TAG, "handle: kms sever response code 500"
                            + ",detail code:" + kmsError.getCode()
                            + ",message:" + kmsError.getMessage()
                            + ",request_id:" + tortetroRequest.getHeader().getRequestId()
                            + ",response_id:" + kmsError.getRequestId());

                    return factory.request(kmsError.getCode(), null, null);
                // Any other status, for example 404, is passed through unchanged as the result
                // code, so HTTP statuses and service codes share one number space for callers.
                default:
                    Logger.error(TAG, "handle: net call error,not defined code,response'code=" + code);

                    return factory.request(code, null, null);
            }
        } catch (IOException e) {
            // Any IOException, whether from reading the body or from later steps in the try, maps
            // to code 1008.
            Logger.error(TAG, "handle: " + e);
            return factory.request(1008, null, null);
        }
    }
}
