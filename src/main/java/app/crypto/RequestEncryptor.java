/*
 * Wraps outgoing OkHttp requests and incoming responses in an encrypted-JSON exchange.
 * encryptRequest can add protocol headers derived from a secret key. It then reads the given body
 * as UTF-8 text, encrypts it with BodyCipher using the request host and the countryCode header,
 * and reposts the ciphertext. decryptResponse reads the body text, passes it through
 * DigestHelper.decode and BodyCipher.decrypt, and rebuilds the response around the plain text.
 * Both return null when a step yields nothing, so callers must check for null. Each method first
 * asks PatchProxy whether changeQuickRedirect supplies a replacement, and returns that result if
 * so.
 */
package app.crypto;

import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.basic.PayLogUtil;
import com.oplus.pay.basic.util.digest.DigestHelper;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONObject;

public class RequestEncryptor {
 /**
  * Redirect slot consulted by every PatchProxy.proxy call in this class; when it supplies a
  * handler for a method, that handler's result replaces the method's own body.
  */
 public static ChangeQuickRedirect changeQuickRedirect;

 public RequestEncryptor() {
 }

 /**
  * Copies the body into an in-memory okio Buffer and reads it back as UTF-8. Any failure, a null
  * body included, is printed and turned into null, which is then passed on to BodyCipher.encrypt.
  */
 private static String readBodyAsString(RequestBody body) {
     PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{body}, null, changeQuickRedirect, true, 6483, new Class[]{RequestBody.class}, String.class);
     if (proxyResult.isSupported) {
         return (String)proxyResult.result;
     } else {
         try {
             Buffer buffer = new Buffer();
             body.writeTo(buffer);
             return buffer.readUtf8();
         } catch (Exception e) {
             e.printStackTrace();
             return null;
         }
     }
 }

 /**
  * Builds the X-Protocol value: {"protocol":"kms"} URL-encoded as UTF-8, which gives
  * %7B%22protocol%22%3A%22kms%22%7D. If that fails, the exception is logged and the header still
  * gets the empty string.
  */
 private static String buildProtocolParam() {
     PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 6482, new Class[0], String.class);
     if (proxyResult.isSupported) {
         return (String)proxyResult.result;
     } else {
         String param = "";

         try {
             JSONObject protocol = new JSONObject();
             protocol.put("protocol", "kms");
             param = URLEncoder.encode(protocol.toString(), "utf-8");
         } catch (Exception e) {
             PayLogUtil.logException(e);
         }

         return param;
     }
 }

 /**
  * Example: true gives "application/encrypted-json; charset=UTF-8" and false gives
  * "application/json; charset=UTF-8".
  */
 private static String contentType(boolean isEncrypted) {
     PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{Byte.valueOf(isEncrypted ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 6484, new Class[]{Boolean.TYPE}, String.class);
     return proxyResult.isSupported ? (String)proxyResult.result : String.format("%s; charset=%s", isEncrypted ? "application/encrypted-json" : "application/json", "UTF-8");
 }

 /**
  * The UnsupportedEncodingException that URLEncoder may throw is handed on to the caller.
  */
 public static Request encryptRequest(Request request, RequestBody body, Headers headers, String secretKey) throws java.io.UnsupportedEncodingException {
     PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{request, body, headers, secretKey}, null, changeQuickRedirect, true, 6479, new Class[]{Request.class, RequestBody.class, Headers.class, String.class}, Request.class);
     if (proxyResult.isSupported) {
         return (Request)proxyResult.result;
     }
     // The base set comes from the headers argument, not from request.headers(), and set()
     // replaces any existing value of the same name.
     Headers.Builder headersBuilder = headers.newBuilder();
     String host = request.url().host();
     Request target;
     // A null or empty key adds no headers and keeps the original request, but the body is still
     // encrypted below.
     if (!TextUtils.isEmpty(secretKey)) {
         String safety = URLEncoder.encode(DigestHelper.encode(secretKey.getBytes()), "UTF-8");
         headersBuilder.set("Accept", "application/encrypted-json");
         headersBuilder.set("X-Safety", safety);
         headersBuilder.set("X-Protocol-Ver", "1.0");
         headersBuilder.set("X-Protocol", buildProtocolParam());
         target = request.newBuilder().headers(headersBuilder.build()).build();
     } else {
         target = request;
     }
     // countryCode is read from the original request's headers, so a value present only in the
     // headers argument is not seen.
     String countryCode = request.headers().get("countryCode");
     String encrypted = BodyCipher.encrypt(readBodyAsString(body), host, countryCode);
     // A null ciphertext makes the whole call return null, even after the headers were prepared.
     if (encrypted == null) {
         return null;
     }
     // Replaces the body and makes the method POST; the ciphertext is encoded with the UTF-8
     // charset named in the content type.
     return target.newBuilder().post(RequestBody.create(MediaType.parse(contentType(true)), encrypted)).build();
 }

 /**
  * Reading with string() consumes the body, so the incoming response cannot be read again. An
  * unreadable or empty body, or an empty decryption result, yields null. The original content type
  * is reused, and only the body is replaced; the code and headers are copied through newBuilder.
  */
 public static Response decryptResponse(Response response, String countryCode, String secretKey) {
     PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{response, countryCode, secretKey}, null, changeQuickRedirect, true, 6480, new Class[]{Response.class, String.class, String.class}, Response.class);
     if (proxyResult.isSupported) {
         return (Response)proxyResult.result;
     }
     ResponseBody responseBody = response.body();
     String bodyText;
     try {
         bodyText = response.body().string();
     } catch (IOException e) {
         e.printStackTrace();
         bodyText = null;
     }
     if (TextUtils.isEmpty(bodyText)) {
         return null;
     }
     String decrypted = BodyCipher.decrypt(DigestHelper.decode(bodyText), countryCode, secretKey);
     if (TextUtils.isEmpty(decrypted)) {
         return null;
     }
     return response.newBuilder().body(ResponseBody.create(responseBody.contentType(), decrypted)).build();
 }
}
