/*
 * Wraps a Callable so that its run is time-limited and its outcome reported. call registers the
 * task with TimeoutWatchDog, runs the wrapped callable on the current thread, then reports
 * SUCCESS, TIMEOUT or FAIL through the TaskCallback. The watchdog stops an unfinished task by
 * interrupting the thread that call recorded.
 */
package threadtask;

import android.util.Log;

import com.oplus.threadtask.ResultState;
import com.oplus.threadtask.TimeoutException;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TimeoutCallable<V> implements Callable<V>, StoppableTask {
    private final Callable<V> callable;
    private final boolean postOnMain;
    private final TaskCallback<V> callback;
    private long timeout = 10;
    private TimeUnit timeUnit = TimeUnit.SECONDS;
    private Thread thread;
    /**
     * Cleared at the start of each call and set before the callback is dispatched, so the watchdog
     * skips tasks that have already reported.
     */
    private final AtomicBoolean done = new AtomicBoolean(false);

    TimeoutCallable(Callable<V> callable, TaskCallback<V> callback, boolean mainPostCallback) {
        this.callable = callable;
        this.callback = callback;
        this.postOnMain = mainPostCallback;
    }

    /**
     * onComplete never runs inline. It is posted to the main thread, or submitted to
     * ThreadTaskManager with a null callback, which puts the delivery itself under the 10-second
     * default limit.
     */
    protected void notifyResult(final ResultState state, final V result, final Throwable t) {
        done.compareAndSet(false, true);
        if(this.callback == null) {
            return;
        } else {
            Callable runnable = new Callable() {
                @Override
                public Object call() {
                    try {
                        callback.onComplete(state, result, thread, t);
                    } catch (Throwable e) {
                        Log.e("TimeoutCallable", "onComplete error = " + Log.getStackTraceString(e));
                    }

                    return null;
                }
            };
            if(this.postOnMain) {
                MainThreadExecutor.getInstance().post(runnable);
            } else {
                ThreadTaskManager.getInstance().submit(runnable,null);
            }
        }
    }

    @Override
    public V call() {
        // Reset so that a reused instance counts as running again when the watchdog checks it.
        done.set(false);
        V result = null;
        thread = Thread.currentThread();

        TimeoutWatchDog.getInstance().watch(this, timeout, timeUnit);

        try {
            if(callable != null) {
                result = callable.call();
            }else {
                Log.e("TimeoutCallable", "Error, mCallable is null");
                result = null;
            }
            notifyResult(ResultState.SUCCESS, result, null);

        } catch (InterruptedException e) {
            notifyResult(ResultState.TIMEOUT,
                    null,
                    new TimeoutException(e));
        } catch (Throwable e) {
            notifyResult(ResultState.FAIL, null, e);
        }

        // Null on timeout or failure; the real outcome goes through the callback.
        return result;
    }

    @Override
    public boolean isDone() {
        return done.get();
    }

    protected void setTimeout(long timeout, TimeUnit timeUnit) {
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }

    @Override
    public void stop() {
        // thread stays null until call starts, so stopping the task before it runs does nothing.
        if(thread != null) {
            thread.interrupt();
        }
    }
}
