package app.velnetor;

import android.content.Context;

import app.appinfo.AppInfo;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.basic.AppContext;
import com.oplus.pay.basic.PayLogUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * WeChat payment helper class with thread safety.
 */
public class WxPayHelper {
    /**
     * Both fields are volatile so the unlocked first check in getApi sees values written under the
     * class lock.
     */
    private static volatile IWXAPI api;
    /**
     * When a redirect is set and supports a method, that method returns the redirect's result and
     * skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Creation and support checks run on these two threads so callers can bound their wait with a
     * timeout; a task still running after a timeout keeps its thread busy.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2, WxPayHelper::newThread);
    private static volatile String cachedAppId;

    /**
     * Creates a new named daemon thread with normal priority for WXPay operations.
     * 创建一个用于微信支付相关操作的命名守护线程。
     */
    private static Thread newThread(Runnable runnable) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{runnable}, null, changeQuickRedirect, true, 3773,
                new Class[]{Runnable.class}, Thread.class);
        if (result.isSupported) {
            return (Thread) result.result;
        }
        // Every pool thread gets this same name.
        Thread thread = new Thread(runnable, "WxHelper-Thread");
        thread.setDaemon(true); // 守护线程，不阻止 JVM 退出
        thread.setPriority(Thread.NORM_PRIORITY);
        return thread;
    }

    /**
     * Retrieves the app ID from metadata.
     * 从元数据获取应用 ID。
     *
     * @param context the application context
     * @return the app ID
     */
    public static String getAppId(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 3765,
                new Class[]{Context.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // The meta-data entry HOST_APP_ID_WX decides which instance getApi returns, since getApi
        // reads it on every call.
        return AppInfo.getMetaDataValue(context, "HOST_APP_ID_WX");
    }

    /**
     * Provides the WeChat API instance. Thread-safe with double-checked locking.
     * The instance is created again whenever the app ID changes.
     * 提供微信 API 实例。线程安全，采用双重检查锁定（double-checked locking），应用 ID 变化时重新创建。
     *
     * @param context the application context
     * @return the WeChat API instance
     * @throws RuntimeException if initialization fails
     */
    public static IWXAPI getApi(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 3766,
                new Class[]{Context.class}, IWXAPI.class);
        if (result.isSupported) {
            return (IWXAPI) result.result;
        }
        String appId = getAppId(context);
        // The unlocked check is the fast path; the second check inside the lock stops two threads
        // from both creating an instance.
        if (api == null || !appId.equals(cachedAppId)) {
            synchronized (WxPayHelper.class) {
                if (api == null || !appId.equals(cachedAppId)) {
                    try {
                        api = WXAPIFactory.createWXAPI(context, appId, false);
                        // The ID is cached only after creation succeeds, so a failed attempt
                        // leaves the check failing and the next call tries again.
                        cachedAppId = appId;
                        PayLogUtil.logDebugWithTag("WxPayHelper", "Created new IWXAPI instance for appId: " + appId);
                    } catch (Exception e) {
                        PayLogUtil.logErrorWithTag("WxPayHelper", "Failed to create IWXAPI: " + e.getMessage());
                        // The fallback result is returned without being stored in api or
                        // cachedAppId. The class lock stays held meanwhile, so other getApi
                        // callers wait up to the 5-second bound plus one more attempt. A
                        // RuntimeException from the fallback passes out of getApi.
                        return createApi(context, appId); // Fallback method
                    }
                }
            }
        }
        return api;
    }

    /**
     * Checks if WeChat is supported on the device.
     * 检查设备是否支持微信。
     *
     * @return true if WeChat is installed and supports payment API
     */
    public static boolean isWeChatSupported() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 3768, new Class[0],
                boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Any exception, including a failed getApi, reports false instead of being thrown.
        try {
            return checkSupport(getApi(AppContext.getGlobalContext()));
        } catch (Exception e) {
            PayLogUtil.logErrorWithTag("WxPayHelper", "Error checking WeChat support: " + e.getMessage());
            return false;
        }
    }

    /**
     * Creates the WeChat API in a background thread as a fallback method.
     * 创建微信 API 的后备方法
     *
     * @param context the application context
     * @param appId   the WeChat app ID
     * @return the created WeChat API instance
     * @throws RuntimeException if creating the API fails
     */
    private static IWXAPI createApi(Context context, String appId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, appId}, null, changeQuickRedirect, true, 3767,
                new Class[]{Context.class, String.class}, IWXAPI.class);
        if (result.isSupported) {
            return (IWXAPI) result.result;
        }
        // The worker hands back its result or error through these references; the latch lets this
        // thread wait for either.
        final AtomicReference<IWXAPI> apiRef = new AtomicReference<>();
        final AtomicReference<Exception> errorRef = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);

        executor.execute(() -> createApiSafely(context, appId, apiRef, errorRef, latch));

        try {
            // Timeout, failure or interrupt all fall through to one direct attempt below. The
            // worker is not cancelled, and a result it produces later is dropped.
            if (latch.await(5, TimeUnit.SECONDS)) {
                IWXAPI createdApi = apiRef.get();
                if (createdApi != null) return createdApi;

                Exception e = errorRef.get();
                PayLogUtil.logErrorWithTag("WxPayHelper", "Failed to create IWXAPI safely: " + (e != null ? e.getMessage() : "unknown error"));
            } else {
                PayLogUtil.logErrorWithTag("WxPayHelper", "Timeout creating IWXAPI after 5 seconds");
            }
        } catch (InterruptedException e) {
            PayLogUtil.logErrorWithTag("WxPayHelper", "Interrupted while creating IWXAPI: " + e.getMessage());
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
        }

        try {
            // This attempt runs on the calling thread; its failure is the only case that throws.
            return WXAPIFactory.createWXAPI(context, appId, false);
        } catch (Exception e) {
            PayLogUtil.logErrorWithTag("WxPayHelper", "Final fallback createWXAPI failed: " + e.getMessage());
            throw new RuntimeException("Unable to create IWXAPI instance", e);
        }
    }

    /**
     * Creates WeChat API instance in a worker thread.
     * 在工作线程中创建微信 API 实例。
     *
     * @param context   the application context
     * @param appId     the WeChat app ID
     * @param apiRef    the reference to hold the created API instance
     * @param errorRef  the reference to hold any error
     * @param latch     the countdown latch for synchronization
     */
    private static void createApiSafely(Context context, String appId,
                                        AtomicReference<IWXAPI> apiRef,
                                        AtomicReference<Exception> errorRef,
                                        CountDownLatch latch) {
        if (PatchProxy.proxy(new Object[]{context, appId, apiRef, errorRef, latch}, null, changeQuickRedirect, true,
                3772,
                new Class[]{Context.class, String.class, AtomicReference.class, AtomicReference.class,
                CountDownLatch.class}, void.class).isSupported) {
            return;
        }
        try {
            IWXAPI newApi = WXAPIFactory.createWXAPI(context, appId, false);
            apiRef.set(newApi);
        } catch (Exception e) {
            errorRef.set(e);
            PayLogUtil.logErrorWithTag("WxPayHelper", "Exception in createSafeWxApi: " + e.getMessage());
        } finally {
            // Counted down in finally so the waiter is released whether creation succeeded or
            // threw.
            latch.countDown();
        }
    }

    /**
     * Checks if the WeChat app is supported on the device.
     * 检查微信应用是否支持在设备上使用。
     *
     * @param wxApi the WeChat API instance
     * @return true if WeChat is installed and supports payment API
     */
    private static boolean checkSupport(IWXAPI wxApi) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{wxApi}, null, changeQuickRedirect, true, 3769,
                new Class[]{IWXAPI.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Starts as false, so anything short of a completed positive check reports unsupported.
        final AtomicReference<Boolean> supportRef = new AtomicReference<>(false);
        final CountDownLatch latch = new CountDownLatch(1);

        executor.execute(() -> queryWeChatSupport(wxApi, supportRef, latch));

        try {
            // Waits at most 5 seconds; a timeout or interrupt returns false.
            if (latch.await(5, TimeUnit.SECONDS)) {
                return supportRef.get();
            } else {
                PayLogUtil.logWarnWithTag("WxPayHelper", "Timeout checking WeChat support after 5 seconds");
                return false;
            }
        } catch (InterruptedException e) {
            PayLogUtil.logErrorWithTag("WxPayHelper", "Interrupted while checking WeChat support: " + e.getMessage());
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Checks WeChat support in background thread.
     * 在后台线程中检测微信支持状态。
     *
     * @param wxApi      the WeChat API instance
     * @param supportRef the reference to hold the support result
     * @param latch      the countdown latch for synchronization
     */
    private static void queryWeChatSupport(IWXAPI wxApi,
                                           AtomicReference<Boolean> supportRef,
                                           CountDownLatch latch) {
        if (PatchProxy.proxy(new Object[]{wxApi, supportRef, latch}, null, changeQuickRedirect, true, 3771,
                new Class[]{IWXAPI.class, AtomicReference.class, CountDownLatch.class}, void.class).isSupported) {
            return;
        }
        try {
            boolean isInstalled = wxApi.isWXAppInstalled();
            int supportApi = wxApi.getWXAppSupportAPI();
            // Both conditions must hold: an installed app whose reported API level is below
            // 0x22010003 still counts as unsupported.
            boolean isSupported = isInstalled && supportApi >= 0x22010003;
            supportRef.set(isSupported);
            PayLogUtil.logDebugWithTag("WxPayHelper", "WeChat support check: " +
                "installed=" + isInstalled + ", supportApi=" + supportApi +
                ", isSupported=" + isSupported);
        } catch (Exception e) {
            PayLogUtil.logErrorWithTag("WxPayHelper", "Exception in support check: " + e.getMessage());
            supportRef.set(false);
        } finally {
            // Runs even when the query throws, so checkSupport does not wait for the full timeout.
            latch.countDown();
        }
    }
}
