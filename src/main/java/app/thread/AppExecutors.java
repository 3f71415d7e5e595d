/*
 * Process-wide holder of a three-thread pool for background work, plus an executor type that runs
 * tasks on the Android main thread. The singleton is created when SingletonHolder is first
 * touched, which JVM class initialization makes lazy and thread-safe.
 */
package app.thread;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 线程池单例，提供固定大小的线程池
 */
public final class AppExecutors {

    public static ChangeQuickRedirect changeQuickRedirect;
    private Executor executor;

    //单例懒汉式
    private static class SingletonHolder {
        public static AppExecutors instance = new AppExecutors();
    }

    public static AppExecutors getInstance() {
        return SingletonHolder.instance;
    }

    public Executor getExecutor() {
        return executor;
    }

    private AppExecutors() {
        Executors.newSingleThreadExecutor();
        executor = Executors.newFixedThreadPool(3);

        new MainThreadExecutor();
    }

    public static class MainThreadExecutor implements Executor {
        public static ChangeQuickRedirect changeQuickRedirect;
        Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull final Runnable runnable) {
            // A patch set in changeQuickRedirect can take over this method through PatchProxy, and
            // when the proxy reports isSupported the runnable is not posted here.
            if (PatchProxy.proxy(new Object[]{runnable}, this, changeQuickRedirect, false, 6650,
                    new Class[]{Runnable.class}, void.class).isSupported) {
                return;
            }
            mainHandler.post(runnable);
        }
    }
}
