/*
 * Singleton that initialises the device SDK once and then obtains a device token for a
 * caller-supplied 32-character business string. init runs the environment checks and
 * SdkInitializer, builds the DeviceRequester and sets the initialized flag that every getToken
 * form tests first. The synchronous getToken runs requestToken on the calling thread and refuses
 * the main looper. The callback form queues requestToken on the shared single-thread executor and
 * delivers the Result on the main thread through mainHandler.
 */
package com.netease.mobsec.xs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mobsec.xs.network.Result;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NEDevice {

    /**
     * Static, so they are shared: one worker thread runs async token requests one after another,
     * and results come back through the main looper.
     */
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());
    public final static ExecutorService executor = Executors.newSingleThreadExecutor();

    // initialized标志着SDK初始化是否完成。
    public volatile boolean initialized = false;
    // 用于向服务端请求Token
    public DeviceRequester requester;

    /**
     * Holder idiom: INSTANCE is created the first time get() touches this class, and JVM class
     * initialisation makes that happen once.
     */
    public static class InstanceHolder {
        // Singleton instance
        public final static NEDevice INSTANCE = new NEDevice();
    }

    /**
     * Rewrites data in place and wraps it in the returned String, so the caller's array is
     * changed. Chars above 255 are only XORed with the low byte of key.charAt(i % keyLen). Other
     * chars pass through a fixed chain of 8-bit rotations, index-dependent add/XOR steps and
     * constant offsets before that same XOR, with each step masked to 0–255.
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
                c = (char) (((c + 149) & 0xFF));

                c = (char) (((c << 7 & 0xFF) ^ (c >> 1 & 0xFF)) & 0xFF);
                c = (char) (((c - 107) & 0xFF));

                c = (char) (((c << 5 & 0xFF) | (c >> 3 & 0xFF)) & 0xFF);
                data[i] = (char) ((c ^ (key.charAt(i % keyLen) & 0xFF)) & 0xFF & 0xFF);
            }
        }

        return new String(data);
    }

    /**
     * 获取单例的NEDevice对象。
     *
     * @return the NEDevice instance.
     */
    public static NEDevice get() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 初始化NEDevice服务。初始化之后才能正常使用getToken方法获取token。
     *
     * @param context Activity对象或Application对象。
     * @return 返回码。
     *
     * 200: SDK初始化成功
     * 1007: 请检查参数，context不能为空
     * 1008: 不支持当前设备或版本
     * 1010: 初始化SDK内部配置失败
     * 1011: 初始化SDK失败
     */
    public synchronized int init(Context context) {
        // context等于null，返回1007
        if (context == null) {
            return 1007;
        }

        // 检查当前设备环境是否支持
        if (!DeviceUtils.isSupportedEnvironment(context) || DeviceUtils.isRestricted()) {
            // The environment checks run before the initialized test, so an unsupported
            // environment yields 1008 even after an earlier successful init.
            return 1008;
        }

        // A repeat call after success returns 200 without rebuilding the requester; synchronized
        // keeps two threads from initialising at once.
        if (initialized) {
            return 200;
        }

        try {
            DefaultNetworkAdapter networkAdapter = new DefaultNetworkAdapter();
            DefaultCallbackHandler callbackHandler = new DefaultCallbackHandler();
            SdkInitializer sdkInitializer = new SdkInitializer(networkAdapter, callbackHandler);

            sdkInitializer.initialize(context,
                    decryptString(
                            new char[]{},
                    "" ),
                    null, null);

        } catch (Exception e) {
            // Any exception from SdkInitializer ends init here, and requester and initialized keep
            // their previous values.
            return 1010;
        }

        try {
            // 初始化token服务
            requester = new DeviceRequester(context.getApplicationContext(), decryptString(new char[]{}, ""), 5000);
            // initialized takes whatever SdkEnabledChecker reports, so a requester can exist while
            // getToken still answers 1003.
            initialized = SdkEnabledChecker.check(context);
        } catch (Exception e) {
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

    public final Result requestToken(String business, String extras) {
        // Blocks until DeviceIdCache is ready; the synchronous getToken rejects the main thread
        // before it gets here.
        DeviceIdCache.awaitReady();
        String uuid = DeviceIdCache.getUuid();
        String oaid = DeviceIdCache.getOaid();

        // Null or empty extras are sent as an empty string.
        if(TextUtils.isEmpty(extras)) {
            extras = "";
        }

        // The five trailing flags are fixed here (true, then four false), whereas NTESCSDevice
        // takes them from its config.
        return requester.requestToken(uuid, oaid, business, extras, true, false, false, false, false);
    }

    /**
     * 获取设备唯一标识TOKEN。
     *
     * @param business 业务
     *
     * @return 返回码。
     *
     * 200: 获取token成功
     * 1003: SDK没有初始化成功
     * 1006: 不能在主线程调用getToken，否则可能导致ANR问题
     * 1007: 参数非法，请使用非空且32位长度的business
     */
    public final Result getToken(String business) {
        return getToken(business, "");
    }

    /**
     * 获取设备唯一标识TOKEN。
     *
     * @param business 业务
     * @param extras   附加信息，可为空
     *
     * @return 返回码。
     *
     * 200: 获取token成功
     * 1003: SDK没有初始化成功
     * 1006: 不能在主线程调用getToken，否则可能导致ANR问题
     * 1007: 参数非法，请使用非空且32位长度的business
     */
    public final Result getToken(String business, String extras) {
        // The checks run in order and the first failure sets the code: for example, an
        // uninitialised SDK called on the main thread returns 1003, not 1006.
        int errorCode = 1003;
        if (!initialized) {
            errorCode = 1003;
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            errorCode = 1006;
        } else if (TextUtils.isEmpty(business) || business.length() != 32) {
            errorCode = 1007;
        } else {
            // 在子线程调用是允许的
            // 该API是同步操作，有可能会长时间阻塞当前线程直到向服务器请求完毕
            return requestToken(business, extras);
        }

        return Result.error(errorCode);
    }

    public void getToken(String business, NECallback callback) {
        getToken(business, "", callback);
    }

    /**
     * 获取设备唯一标识TOKEN。
     *
     * @param business 业务
     * @param extras   附加信息，可为空
     * @param callback 请求结果的回调
     *
     * 返回码。
     *
     * 200: 获取token成功
     * 1003: SDK没有初始化成功
     * 1007: 参数非法，请使用非空且32位长度的business
     * 1008: 提交请求任务失败
     */
    public void getToken(final String business, final String extras, final NECallback callback) {
        // A null callback throws immediately, because there is no callback to report an error code
        // to.
        if (callback == null) {
            // 回调为空，抛出异常
            throw new NEDeviceErrorException(decryptString(new char[]{}, ""));
        }

        int errorCode = 1003;
        if (!initialized) {
            errorCode = 1003;
        } else if (TextUtils.isEmpty(business) || business.length() != 32) {
            errorCode = 1007;
        } else {
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Result result = requestToken(business, extras);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(result);
                            }
                        });
                    }
                });
                return;
            } catch (Exception e) {
                // If execute throws, for example when the executor rejects the task, 1008 is
                // delivered synchronously on the calling thread.
                errorCode = 1008;
            }
        }

        callback.onResult(Result.error(errorCode));
    }
}
