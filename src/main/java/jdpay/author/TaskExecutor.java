/*
 * Runs tasks through a shared instance chosen once when the class loads: on Android, tasks are
 * posted to the main thread, and elsewhere each goes to a cached thread pool. execute asks
 * newExecutor for a new executor on every call.
 */
package jdpay.author;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executes asynchronous tasks.
 *
 */
public class TaskExecutor {

    private static final TaskExecutor instance = createInstance();
    public TaskExecutor() {
    }

    private static TaskExecutor createInstance() {
        try {
            // A missing android.os.Build class, or an SDK_INT of 0, selects the plain thread-pool
            // version.
            Class.forName("android.os.Build");
            if (Build.VERSION.SDK_INT != 0) {
                // Running on Android, make sure that tasks are run on the main thread.
                return new MainThreadExecutor();
            }
        } catch (ClassNotFoundException e) {
        }
        return new TaskExecutor();
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    public Executor newExecutor() {
        return Executors.newCachedThreadPool();
    }
    public void execute(Runnable runnable) {
        newExecutor().execute(runnable);
    }

    static class MainThreadExecutor extends TaskExecutor {
        @Override
        public Executor newExecutor() {
            return new HandlerExecutor();
        }

        static class HandlerExecutor implements Executor {
            private final Handler mainHandler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable runnable) {
                // Posting queues the task on the main looper, so it runs later even when called
                // from the main thread.
                mainHandler.post(runnable);
            }
        }
    }
}
