/*
 * Singleton with one named scheduler thread. When a task's timeout elapses, it stops the task if
 * the task has not reported done. Each watch schedules its own check and nothing cancels it, so a
 * finished task's check still runs and finds isDone true.
 */
package threadtask;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TimeoutWatchDog {
    private final ScheduledExecutorService watchdog;

    private static class InstanceHolder {
        private static final TimeoutWatchDog instance = new TimeoutWatchDog();
    }

    public static TimeoutWatchDog getInstance() {
        return TimeoutWatchDog.InstanceHolder.instance;
    }

    private TimeoutWatchDog() {
        this.watchdog = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setName("TimeoutWatchDog-thread");
                return thread;
            }
        });
    }
    @SuppressWarnings("unchecked")
    public void watch(final StoppableTask task, long timeout, TimeUnit timeUnit) {
        // The weak reference lets a finished task be garbage-collected before its check runs; a
        // cleared reference turns the check into a no-op.
        final WeakReference reference = new WeakReference<>(task);
        watchdog.schedule(new Runnable() {
            @Override
            public void run() {
                StoppableTask realTask = (StoppableTask) reference.get();
                if (realTask != null && !realTask.isDone()) {
                    realTask.stop();
                }
            }
        }, timeout, timeUnit);
    }
}
