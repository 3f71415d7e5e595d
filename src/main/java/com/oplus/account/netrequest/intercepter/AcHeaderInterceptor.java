/*
 * Stamps each outgoing OkHttp request with device, system, app and locale headers read from
 * DeviceInfo2, plus an envelope version and an HMAC-SHA1 signature. intercept works on a builder
 * copied from the original request, and buildSignature signs that request's body MD5, the
 * algorithm name and the same millisecond timestamp that is sent as X-RequestTime. signKey,
 * hmacKey and overseaClient are static and shared by every instance, and intercept reads them on
 * each call, so values given to the setters apply from the next request on.
 */
package com.oplus.account.netrequest.intercepter;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.oplus.account.netrequest.annotation.AcNeedEncrypt;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import acutils.AnnotationUtil;
import acutils.DeviceInfo2;
import acutils.Md5Util;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AcHeaderInterceptor extends BaseAcInterceptor {
    private static final String TAG = "AcIntercept.AcHeader";
    private Context context;

    /**
     * Sent as both X-Sign-Key and X-App-AcAppKey, and appended to the signed string when the
     * algorithm is HMAC1_SK.
     */
    private static String signKey;
    /**
     * Key for the HMAC in buildSignature; if it is null, getBytes throws, hmacSha1Encrypt logs the
     * exception, and the signature is empty.
     */
    private static String hmacKey;
    private static boolean overseaClient;

    public AcHeaderInterceptor(Context context) {

        this.context = context;
    }

    /**
     * Returns the hex MD5 of the body as written into an okio Buffer, or an empty string when the
     * body is null or writing it throws IOException.
     */
    private static String calculateBodyMd5(RequestBody body) {
        byte[] bytes = null;
        try {
            if (null != body) {
                okio.Buffer sink = new okio.Buffer();
                body.writeTo(sink);
                bytes = sink.b().a();
                sink.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "calculateBodyMd5 Exception " + e.getMessage());
        }
        if (bytes != null) {
            String md5 = Md5Util.hexDigest(bytes);
            Log.i(TAG, "calculate  bytes.length:" + bytes.length + ", md5:" + md5);
            return md5;
        } else {
            Log.e(TAG, "calculateBodyMd5 readByteArray empty");
            return "";
        }
    }

    /**
     * Defaults to V1; an AcNeedEncrypt annotation found on the request replaces it with that
     * annotation's version().
     */
    private String getEnvelopeVersion(Request request) {
        String envelopeVersion = "V1";
        AcNeedEncrypt anno = AnnotationUtil.getAnnotation(request, AcNeedEncrypt.class);
        if (anno != null) {
            envelopeVersion = anno.version();
        }

        return envelopeVersion;
    }

    /**
     * TreeMap orders keys as requestBody, requestTime, signAlgorithm. With body MD5 abc, time
     * 12345 and HMAC1_SK, the string is requestBody=abc&requestTime=12345&signAlgorithm=HMAC1_SK,
     * then signKey is appended with no separator, and the result is HMAC-SHA1 signed with hmacKey.
     */
    public static String buildSignature(Request request, String algorithm, String requestTime) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("signAlgorithm", algorithm);
        treeMap.put("requestBody", calculateBodyMd5(request.body()));
        treeMap.put("requestTime", requestTime);

        String str = "";
        // Streams need API 24; the stream path drops null values, while older devices take the
        // loop, which puts & between sorted entries but not after the last.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            str = treeMap.entrySet().stream()
                    .filter(e -> e.getValue() != null)
                    .map(e -> e.getKey() + "=" + e.getValue())
                    .collect(Collectors.joining("&"));
        } else {
            List<Map.Entry<String, String>> list = new ArrayList<>(treeMap.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });
            for (int i = 0; i < list.size(); i++) {
                Map.Entry<String, String> entity = list.get(i);
                if (entity != null) {
                    String tmp = entity.getKey() + "=" + entity.getValue();
                    str += i == list.size() - 1 ? tmp : tmp + "&";
                }
            }
        }

        // The match ignores case, so hmac1_sk also appends signKey.
        if ("HMAC1_SK".equalsIgnoreCase(algorithm)) {
            str += signKey;
        }
        return hmacSha1Encrypt(str, hmacKey);
    }

    /**
     * HMAC-SHA1 over the UTF-8 bytes of key, keyed by the UTF-8 bytes of keyStr, Base64 encoded
     * without line breaks; any exception gives an empty string.
     */
    private static String hmacSha1Encrypt(String key, String keyStr) {
        try {

            byte[] data = keyStr.getBytes(StandardCharsets.UTF_8);
            SecretKey secretKey = new SecretKeySpec(data, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKey);
            byte[] text = key.getBytes(StandardCharsets.UTF_8);
            byte[] encrypt = mac.doFinal(text);
            return Base64.encodeToString(encrypt, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "hmacSHA1Encrypt Exception " + e.getMessage());
        }
        return "";
    }

    public static void setSignKey(String key) {
        signKey = key;
    }

    public static void setHmacKey(String key) {
        hmacKey = key;
    }

    public static void setOverseaClient(boolean isOversea) {
        overseaClient = isOversea;
    }

    /**
     * The "" + prefix on lookups turns a null result into the text null before it is encoded or
     * sent.
     */
    @Override
    public Response intercept(Interceptor.Chain chain) {
        Request originRequest = chain.request();
        Request.Builder builder = originRequest.newBuilder();

        try {
            // URLEncoder with UTF-8 turns spaces into + and non-ASCII characters into %XX escapes,
            // so free-text names stay ASCII.
            builder.a("X-Device-Model", URLEncoder.encode("" + DeviceInfo2.getModel(), StandardCharsets.UTF_8.name()));
            builder.a("X-Device-HT", "" + DeviceInfo2.getHighTemp(context));
            builder.a("X-Device-WD", "" + DeviceInfo2.getWd(context));
            builder.a("X-Device-Brand", URLEncoder.encode("" + DeviceInfo2.getBrand(), StandardCharsets.UTF_8.name()));
            builder.a("X-Device-HardwareType", URLEncoder.encode("" + DeviceInfo2.getHardwareType(context), StandardCharsets.UTF_8.name()));
            builder.a("X-Device-LSD", "" + DeviceInfo2.getLsd(context));
            builder.a("X-Context-Country", DeviceInfo2.getCountry());
            builder.a("X-Context-TimeZone", DeviceInfo2.getTimeZone());
            builder.a("X-Context-MaskRegion", DeviceInfo2.getMaskRegion());
            builder.a("X-Context-Locale", DeviceInfo2.getLocale());
            builder.a("X-Sys-RomVersion", URLEncoder.encode("" + DeviceInfo2.getRomVersion(), StandardCharsets.UTF_8.name()));
            builder.a("X-Sys-OsVersion", DeviceInfo2.getOsVersion());
            builder.a("X-Sys-AndroidVersion", DeviceInfo2.getAndroidVersion());
            builder.a("X-Sys-OsVersionCode", "" + DeviceInfo2.getOsVersionCode());
            builder.a("X-Sys-OsBuildTime", "" + DeviceInfo2.getOsBuildTime());
            builder.a("X-Sys-RpName", URLEncoder.encode("" + DeviceInfo2.getRpName(), StandardCharsets.UTF_8.name()));
            builder.a("X-Sys-Rotaver", URLEncoder.encode("" + DeviceInfo2.getRotaver(), StandardCharsets.UTF_8.name()));
            builder.a("X-App-AcPackage", "" + DeviceInfo2.getAcPackage(context));
            builder.a("X-App-AcVersion", "" + DeviceInfo2.getAcVersion(context));
            builder.a("X-App-OverseaClient", "" + overseaClient);
            builder.a("X-App-HostPackage", DeviceInfo2.getHostPackage(context));
            builder.a("X-App-HostVersion", DeviceInfo2.getHostVersion(context));
            builder.a("X-App-FoldMode", DeviceInfo2.getFoldMode(context));
            builder.a("X-Safety-DeviceName", URLEncoder.encode("" + DeviceInfo2.getDeviceName(context), StandardCharsets.UTF_8.name()));
            builder.a("X-Safety-MarketName", URLEncoder.encode("" + DeviceInfo2.getMarketName(), StandardCharsets.UTF_8.name()));

            builder.a("X-Envelope-Version", getEnvelopeVersion(originRequest));

            builder.a("X-Sign-Key", signKey);
            builder.a("X-App-AcAppKey", signKey);
            builder.a("X-Sign-Algorithm", "HMAC1_SK");
            // One timestamp feeds both X-RequestTime and the signature, so the header equals the
            // signed requestTime.
            long currentTime = System.currentTimeMillis();
            builder.a("X-RequestTime", "" + currentTime);
            builder.a("X-Sign", "" + buildSignature(originRequest, "HMAC1_SK", "" + currentTime));

            builder.a("X-LanguageTag", "" + DeviceInfo2.getLanguageTag());
            builder.a("Accept-Language", "" + DeviceInfo2.getAcceptLanguage(context, overseaClient));

            Request newRequest = builder.build();
            return chain.proceed(newRequest);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The cast to T is unchecked under erasure, and T is inferred as RuntimeException at the call
     * site, so the original throwable leaves as is; the method never returns, and its return type
     * only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
