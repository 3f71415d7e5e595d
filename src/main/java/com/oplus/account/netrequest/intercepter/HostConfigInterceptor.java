/*
 * Makes sure a host config fetch happens before requests go on, with one fetch at a time across
 * every instance. The request that wins the static requesting flag calls
 * HostConfigManager.fetchHostConfig with its URL. It then stores the result, clears the flag and
 * wakes waiters through notifyListeners. Requests arriving during that fetch register a one-shot
 * listener in waitForRefresh and block on a latch. Every request is then sent on unchanged,
 * whatever the fetch result.
 */
package com.oplus.account.netrequest.intercepter;

import android.content.Context;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import acutils.AcLogger;
import hostconfig.HostConfigManager;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostConfigInterceptor extends BaseAcInterceptor {
    /**
     * Shared by all instances. Copy-on-write lets a listener remove itself while notifyListeners
     * is iterating.
     */
    private static List<RefreshListener> listeners = new CopyOnWriteArrayList();
    private Context context;
    /**
     * True only while one thread is inside fetchHostConfig; compareAndSet in intercept picks that
     * thread.
     */
    private static volatile AtomicBoolean hostConfigRequesting = new AtomicBoolean(false);
    /**
     * Result of the latest fetch, read by waiting threads after they wake.
     */
    private static volatile AtomicBoolean hostConfigSuccess = new AtomicBoolean(false);

    public interface RefreshListener {
        void onRefresh(boolean success);
    }

    public HostConfigInterceptor(Context context) {
        this.context = context;
    }

    // Blocks until the running host config request reports its result, at most 20 seconds.
    private void waitForRefresh() {
        try {
            AcLogger.info("AcIntercept.Init", Thread.currentThread() + " prepare to wait");
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            // The listener is added only after the compareAndSet in intercept failed. If the
            // running fetch has already finished once it is added, no callback may come, so the
            // wait is skipped.
            RefreshListener listener = new RefreshListener() {
                @Override
                public void onRefresh(boolean success) {
                    AcLogger.info("AcIntercept.Init", Thread.currentThread() + " other request, in callback to countdown:" + success);
                    HostConfigInterceptor.listeners.remove(this);
                    countDownLatch.countDown();
                }
            };
            listeners.add(listener);
            if (!hostConfigRequesting.get()) {
                listeners.remove(listener);
                return;
            }
            // The await result is not checked. After 20 seconds the thread goes on as if notified,
            // and its listener stays in the list until a later notification removes it.
            countDownLatch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            AcLogger.error("AcIntercept.Init", Thread.currentThread() + "get interrupted exception: " + e.getMessage());
            e.printStackTrace();
            // Restores the interrupt status that await cleared, so callers further up can still
            // see it.
            Thread.currentThread().interrupt();
        }
    }

    private void notifyListeners(boolean success) {
        try {
            // The loop walks a snapshot, so a listener removing itself inside onRefresh does not
            // disturb it.
            for (RefreshListener refreshListener : listeners) {
                refreshListener.onRefresh(success);
            }
        } catch (Throwable th) {
            AcLogger.error("AcIntercept.Init", Thread.currentThread() + " triggerRefreshListener exception " + th.getMessage());
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (isIgnoreIntercept(request)) {
            AcLogger.info("AcIntercept.Init", "ignore intercept!");
            return chain.proceed(request);
        }
        // Only the first request fetches the host config; concurrent requests wait for its result.
        if (hostConfigRequesting.compareAndSet(false, true)) {
            AcLogger.info("AcIntercept.Init", Thread.currentThread() + ", isGetHostConfigRequesting:" + hostConfigRequesting.get());
            String url = request.url().s() + request.url.i();
            Context context2 = this.context;
            HostConfigManager manager = HostConfigManager.getInstance();
            // The fetch runs on this request's thread, so this request is held until it returns.
            boolean success = manager.fetchHostConfig(context2, url);
            // Set before the flag reset and notifyListeners so that waiters read this result.
            hostConfigSuccess.set(success);
            hostConfigRequesting.set(false);
            AcLogger.info("AcIntercept.Init", Thread.currentThread() + ", isGetHostConfigSuccess:" + hostConfigSuccess.get());
            notifyListeners(hostConfigSuccess.get());
        } else {
            waitForRefresh();
            AcLogger.info("AcIntercept.Init", Thread.currentThread() + " other request, after await, wait size:" + listeners.size() + ", isGetHostConfigSuccess:" + hostConfigSuccess.get());
            // Both branches only log; the request below is sent unchanged either way.
            if (hostConfigSuccess.get()) {
                AcLogger.info("AcIntercept.Init", Thread.currentThread() + ", other request retry same request");
            } else {
                AcLogger.info("AcIntercept.Init", Thread.currentThread() + ", other request get host config failed, not retry");
            }
        }
        return chain.proceed(request);
    }
}
