/*
 * Singleton that initialises the device SDK for an app ID and key and then returns a device token,
 * serving repeat requests from TokenCache. initV2 validates its arguments and the environment,
 * then picks the request URL from the config's host, its explicit URL or a default. It then runs
 * SdkInitializer, copies the config's collection switches into static fields and builds the
 * DeviceRequester; the deprecated init overloads only compare its code to 200. Because
 * requestToken reads those static fields, every token request uses the options of the most recent
 * initV2 that got past the SdkInitializer step. The synchronous getToken checks the cache and then
 * blocks on the request off the main thread. The callback form runs the request on the
 * single-thread executor, then caches the result and delivers it on the main thread.
 */
package com.netease.mobsec.xs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mobsec.xs.network.Result;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NTESCSDevice {

    /**
     * One worker thread runs async token requests one after another; mainHandler brings their
     * results back to the main looper.
     */
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());
    public final static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 缓存的分钟数
     */
    public static volatile int cacheMinutes = 0;

    /**
     * Set only inside initV2, from SdkEnabledChecker; both getToken forms report 1003 while it is
     * false.
     */
    public volatile boolean initialized = false;
    public DeviceRequester requester;
    /**
     * Static, so shared across instances and overwritten by each initV2 that reaches the
     * assignment step; requestToken sends these values.
     */
    public static String appId = "";
    public static String appKey = "";

    /**
     * Defaults that apply only until initV2 copies the config's switches over them.
     */
    public static boolean collectDevInfo = true;
    public static boolean overseas = false;
    public static boolean collectWifiInfo = false;
    public static boolean collectLocationInfo = false;
    public static boolean collectGatewayInfo = true;

    public static class InstanceHolder {
        // Singleton instance
        public final static NTESCSDevice INSTANCE = new NTESCSDevice();
    }

    /**
     * Same in-place per-char transform as in NEDevice, but with different constant offsets; the
     * array passed in is modified and wrapped in the returned String.
     */
    public static String decryptString(char[] data, String key) {
        int keyLen = key.length();
        for (int i = 0; i < data.length; i++) {
            char c = data[i];
            if (c > 255) {
                data[i] = (char) ((c ^ (key.charAt(i % keyLen) & 0xFF)) & 0xFFFF);

            } else {
                c = (char) ((c << 7 | c >> 1) & 0xFF);
                c = (char) ((((c + i) & 0xFF) ^ i) & 0xFF);
                c = (char) (((c + 130) & 0xFF));

                c = (char) (((c << 7 & 0xFF) ^ (c >> 1 & 0xFF)) & 0xFF);
                c = (char) (((c - 126) & 0xFF));

                c = (char) (((c << 5 & 0xFF) | (c >> 3 & 0xFF)) & 0xFF);
                data[i] = (char) ((c ^ (key.charAt(i % keyLen) & 0xFF)) & 0xFF & 0xFF);
            }
        }

        return new String(data);
    }

    /**
     * 获取单例的NTESCSDevice对象。
     *
     * @return the NTESCSDevice instance.
     */
    public static NTESCSDevice get() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 初始化NTESCSDevice服务，已废弃。
     *
     * @param context Activity对象或者Application对象。
     * @param appId 应用业务ID。
     * @return 初始化操作是否成功。
     */
    @Deprecated
    public boolean init(Context context, String appId) {
        // The deprecated forms reduce every initV2 error code to false, so a caller cannot tell
        // 1007 from 1011.
        return initV2(context, appId, "", null) == 200;
    }

    /**
     * 初始化NTESCSDevice服务，已废弃。
     *
     * @param context Activity对象或者Application对象。
     * @param appId 应用业务ID。
     * @param appKey 应用密钥。
     * @return 初始化操作是否成功。
     */
    @Deprecated
    public boolean init(Context context, String appId, String appKey) {
        return initV2(context, appId, appKey, null) == 200;
    }

    /**
     * 初始化NTESCSDevice服务，已废弃。
     *
     * @param context Activity对象或者Application对象。
     * @param appId 应用业务ID。
     * @param appKey 应用密钥。
     * @param config 配置参数的实例。
     *
     * @return 初始化操作是否成功。
     */
    @Deprecated
    public boolean init(Context context, String appId, String appKey, NTESCSConfig config) {
        return initV2(context, appId, appKey, config) == 200;
    }

    /**
     * 初始化NTESCSDevice服务。
     *
     * @param context Activity对象或Application对象。
     * @param appId 应用业务ID。
     *
     * @return 初始化操作返回的状态。
     * 200: SDK初始化成功。
     * 1007: 请检查参数，appId必须为32位长度。
     * 1008: 不支持当前设备或版本。
     * 1009: 指定的地址非法。
     * 1010: 初始化SDK内部配置失败。
     * 1011: 初始化SDK失败。
     * 1012: 指定的主机名非法。
     */
    public int initV2(Context context, String appId) {
        // Passes an empty appKey and a null config; a null config is later replaced by a default
        // NTESCSConfig.
        return initV2(context, appId, "", null);
    }

    /**
     * 初始化NTESCSDevice服务。
     *
     * @param context Activity对象或Application对象。
     * @param appId 应用业务ID。
     * @param appKey 应用密钥。
     *
     * @return 初始化操作返回的状态。
     * 200: SDK初始化成功。
     * 1007: 请检查参数，appId必须为32位长度。
     * 1008: 不支持当前设备或版本。
     * 1009: 指定的地址非法。
     * 1010: 初始化SDK内部配置失败。
     * 1011: 初始化SDK失败。
     * 1012: 指定的主机名非法。
     */
    public int initV2(Context context, String appId, String appKey) {
        return initV2(context, appId, appKey, null);
    }

    /**
     * 初始化NTESCSDevice服务。
     *
     * @param context Activity对象或Application对象。
     * @param appId 应用业务ID。
     * @param appKey 应用密钥。
     * @param config 配置参数的实例。
     *
     * @return 初始化操作返回的状态。
     * 200: SDK初始化成功。
     * 1007: 请检查参数，appId必须为32位长度。
     * 1008: 不支持当前设备或版本。
     * 1009: 指定的地址非法。
     * 1010: 初始化SDK内部配置失败。
     * 1011: 初始化SDK失败。
     * 1012: 指定的主机名非法。
     */
    public synchronized int initV2(Context context, String appId, String appKey, NTESCSConfig config) {
        // 检查参数
        if (context == null || TextUtils.isEmpty(appId) || appId.length() != 32) {
            // appId must be exactly 32 characters; for example, a 31-character ID fails here,
            // before any environment check.
            return 1007;
        }

        // 检查当前设备环境是否支持
        if (!DeviceUtils.isSupportedEnvironment(context) || DeviceUtils.isRestricted()) {
            return 1008;
        }

        // A repeat call after success returns 200 and ignores the new appId, appKey and config
        // entirely.
        if (initialized) {
            return 200;
        }

        if (config == null) {
            config = new NTESCSConfig();
        }

        // 指定的地址
        String url = "";

        // 首先检查是否指定了hostname，如果指定了hostname则优先使用hostname，且不在乎url是否合法
        String hostname = config.getHost();
        // A non-empty host takes priority over any configured URL, even an invalid one. The host
        // is joined with a fixed suffix and the result is validated, so a failure gives 1012
        // rather than 1009.
        boolean isHostNameSet = false;
        if (!TextUtils.isEmpty(hostname)) {
            isHostNameSet = true;
            url = hostname + decryptString(new char[]{}, "");
            if (!DeviceUtils.isValidUrl(url)) {
                return 1012;
            }
        }

        // 如果没有指定hostname，则检查是否指定了url，如果指定了url，且url合法，则使用url
        if (!isHostNameSet) {
            // Reached only when no host is set: an invalid URL returns 1009, and an empty one
            // falls back to the overseas or domestic default chosen by config.isOverseas().
            url = config.getUrl();

            if (!TextUtils.isEmpty(url)) {
                if (!DeviceUtils.isValidUrl(url)) {
                    // url不合法
                    return 1009;
                }
            } else {
                // 没有指定hostname也没有指定url，使用默认url
                // 根据是否是海外判断
                if (config.isOverseas()) {
                    // 海外
                    url = decryptString(new char[]{}, "");
                } else {
                    // 中国国内
                    url = decryptString(new char[]{}, "");
                }
            }
        }

        try {
            // 初始化
            DefaultNetworkAdapter networkAdapter = new DefaultNetworkAdapter();
            DefaultCallbackHandler callbackHandler = new DefaultCallbackHandler();
            SdkInitializer sdkInitializer = new SdkInitializer(networkAdapter, callbackHandler);

            sdkInitializer.initialize(context,
                    decryptString(
                            new char[]{},
                            "" ),
                    null, null);

        } catch (Exception e) {
            // URL errors are returned before SdkInitializer runs; a setup exception here returns
            // 1010 and leaves the static fields untouched.
            return 1010;
        }

        try {
            final boolean isDevInfoNeedUpload = config.isDevInfo();
            final boolean isOverSea = config.isOverseas();
            final boolean isWifiInfoIncluded = config.getCollectWifiInfo();
            final boolean isPositionInfoIncluded = config.getCollectLocationInfo();
            final boolean isGatewayInfoIncluded = config.getCollectGatewayInfo();

            // 初始化变量
            NTESCSDevice.appId = appId;
            // These statics are written before the enabled check, so they hold this call's config
            // even if the run ends with 1011.
            NTESCSDevice.appKey = appKey;
            NTESCSDevice.collectDevInfo = isDevInfoNeedUpload;
            NTESCSDevice.overseas = isOverSea;
            NTESCSDevice.collectWifiInfo = isWifiInfoIncluded;
            NTESCSDevice.collectLocationInfo = isPositionInfoIncluded;
            NTESCSDevice.collectGatewayInfo = isGatewayInfoIncluded;

            // The config's timeout is passed to the requester unchanged.
            requester = new DeviceRequester(context.getApplicationContext(), url, config.getTimeout());
            // 获取初始化结果
            initialized = SdkEnabledChecker.check(context);

            // 初始化缓存时间
            if (initialized) {
                // The cache time is clamped to 0–59 minutes: 90 becomes 59 and -5 becomes 0, and 0
                // turns caching off in both getToken forms.
                cacheMinutes = config.getCacheTime();
                if (cacheMinutes <= 0) {
                    cacheMinutes = 0;
                } else if (cacheMinutes >= 59) {
                    // 最大缓存时间59分钟，如果超出则直接使用59分钟作为缓存时间
                    cacheMinutes = 59;
                }
            }

        } catch (Exception e) {
            // 忽略异常，initialized为false时返回1011
            initialized = false;
        }

        if (!initialized) {
            return 1011;
        }

        // 200: SDK初始化成功
        return 200;
    }

    /**
     * 获取SDK当前的版本号。
     */
    public String getSDKVersion() {
        return decryptString(new char[]{}, "");
    }

    public final Result requestToken() {
        // Blocks until DeviceIdCache is ready; the synchronous getToken refuses the main thread
        // before calling this.
        DeviceIdCache.awaitReady();
        String uuid = DeviceIdCache.getUuid();
        String oaid = DeviceIdCache.getOaid();

        return requester.requestToken(uuid, oaid, appId, appKey, collectDevInfo, NTESCSDevice.overseas, NTESCSDevice.collectWifiInfo,
                collectLocationInfo, collectGatewayInfo);
    }

    /**
     * 获取设备唯一标识TOKEN。
     *
     * @return 返回码。
     *
     * 200: 获取token成功，通过getToken()可以拿到返回的token。
     * 1003: SDK没有初始化成功。
     * 1006: 不能在主线程调用getToken，否则可能导致ANR问题。
     */
    public final Result getToken() {
        // The checks run in order: an uninitialised SDK called on the main thread reports 1003,
        // not 1006.
        int errorCode = 1003;
        if (!initialized) {
            errorCode = 1003;
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            errorCode = 1006;
        } else {
            // 首先检查缓存是否存在
            String token;
            // A non-empty cached token returns 200 without any request to the server.
            token = TokenCache.getToken();
            if (!TextUtils.isEmpty(token)) {
                return new Result(200, token);
            }

            // 在子线程调用是允许的
            // 该API是同步操作，有可能会长时间阻塞当前线程直到向服务器请求完毕
            Result result = requestToken();
            // Only 200 results are cached, for cacheMinutes converted to milliseconds: 5 minutes
            // gives 5 * 60 * 1000 = 300000 ms, and the long literal keeps the product in long
            // arithmetic.
            if (result.getCode() == 200 && cacheMinutes > 0) {
                // 缓存token
                // 这里确保result一定是200的状态码
                TokenCache.putToken(result.getToken(), cacheMinutes * 60 * 1000L);
            }
            return result;
        }

        return Result.error(errorCode);
    }

    /**
     * 获取设备唯一标识TOKEN。
     *
     * @param callback 请求结果的回调。
     *
     * 返回码。
     *
     * 200: 获取token成功，通过getToken()可以拿到返回的token。
     * 1003: SDK没有初始化成功。
     * 1008: 提交请求任务失败。
     */
    public void getToken(final NECallback callback) {

        if (callback == null) {
            // 回调为空，抛出异常
            throw new NEDeviceErrorException(decryptString(new char[]{}, ""));
        }

        int errorCode = 1003;

        // There is no main-thread check here, because the request itself runs on the executor.
        if (!initialized) {
            // 未初始化，直接返回errorCode
            callback.onResult(Result.error(errorCode));
            return;
        } else {

            // 首先检查缓存
            String token;
            // A cache hit calls the callback synchronously on the calling thread, not through
            // mainHandler.
            token = TokenCache.getToken();
            if (!TextUtils.isEmpty(token)) {
                Result result = new Result(200, token);
                callback.onResult(result);
                return;
            }

            // 在子线程进行请求操作
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Result result = requestToken();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Caching happens on the main thread just before delivery, and
                                // only for 200 results while caching is enabled.
                                if (result.getCode() == 200 && cacheMinutes > 0) {
                                    // 缓存token
                                    TokenCache.putToken(result.getToken(), cacheMinutes * 60 * 1000L);
                                }
                                callback.onResult(result);
                            }
                        });
                    }
                });
                return;
            } catch (Exception e) {
                // If the executor rejects the task, 1008 is delivered synchronously on the calling
                // thread.
                errorCode = 1008;
            }
        }

        callback.onResult(Result.error(errorCode));
    }
}
