/*
 * Runs background work in two ways: execute hands runnables to a cached thread pool, and
 * postDelayed queues them on the handler of a dedicated HandlerThread. The pool and the thread are
 * each created lazily on first use. Each is guarded by double-checked locking on one shared lock
 * over volatile fields, so concurrent first callers create it only once.
 */
package concurrent.executor;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Deprecated
public class BackgroundExecutor {
    /**
     * Volatile so a caller passing the unlocked null check sees a fully built object published by
     * another thread.
     */
    private static volatile ExecutorService executor;
    private static volatile HandlerThread thread;
    private static volatile Handler handler;

    private static final Object lock = new Object();

    public static Executor getExecutor() {
        ensureExecutor();
        return executor;
    }

    private static void ensureExecutor() {
        if (executor == null) {
            synchronized (lock) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }
    }

    private static void ensureHandler() {
        if (thread == null || handler == null) {
            synchronized (lock) {
                // Checked again under the lock because another caller may have created the pair
                // while this one waited; thread is set before handler, so a reader seeing only
                // thread non-null falls into this block and waits.
                if (thread == null || handler == null) {
                    thread = new HandlerThread("BackgroundExecutor");
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }
    }

    public static void postDelayed(Runnable runnable, long delayMills) {
        ensureHandler();
        handler.postDelayed(runnable, delayMills);
    }

    public static void execute(Runnable runnable) {

        ensureExecutor();
        executor.execute(runnable);
    }
}
