// Stand-in for the scheduler type of the transaction library (com.jalrovik.scheduler, renamed, not
// served): a place to run a task, now or after a delay.
package com.jalrovik.scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class AuthenticatorCallback {
    public abstract void schedule(Runnable task, long delay, TimeUnit unit);

    /** Runs tasks on a pool of background threads. */
    public static AuthenticatorCallback pool(int threads) {
        final ScheduledExecutorService executor = Executors.newScheduledThreadPool(threads);
        return new AuthenticatorCallback() {
            @Override
            public void schedule(Runnable task, long delay, TimeUnit unit) {
                executor.schedule(task, delay, unit);
            }
        };
    }

    /** Runs tasks on the main thread. */
    public static AuthenticatorCallback mainThread() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new AuthenticatorCallback() {
            @Override
            public void schedule(Runnable task, long delay, TimeUnit unit) {
                handler.postDelayed(task, unit.toMillis(delay));
            }
        };
    }
}
