/*
 * Process-wide singleton that owns a four-thread scheduled pool for running background Callables
 * with a time limit. Each submission becomes a TimeoutCallable. Its callback is delivered on the
 * main thread when requested, and otherwise on this same pool.
 */
package threadtask;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadTaskManager {

    private final ScheduledTaskExecutor scheduler;

    private ThreadTaskManager() {
        scheduler = createScheduler();
    }

    private ScheduledTaskExecutorImpl createScheduler() {
        return new ScheduledTaskExecutorImpl(
                Executors.newScheduledThreadPool(4, new ThreadFactory() {
                    private final AtomicInteger counter = new AtomicInteger(0);

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r);
                        thread.setName("ThreadTaskManager-thread-" + counter.getAndIncrement());
                        return thread;
                    }
                }));
    }

    private static class InstanceHolder {
        private static final ThreadTaskManager instance = new ThreadTaskManager();
    }


    public static ThreadTaskManager getInstance() {
        return ThreadTaskManager.InstanceHolder.instance;
    }

    /**
     * 提交后台任务，超时默认10s
     * @param callable 任务运行后调用callback
     *                 建议在Callable里打印运行时间
     * @param callback 当任务结束或者超时时会调用callback
     */
    public <V> void submit(Callable<V> callable, TaskCallback<V> callback) {
        // Callbacks from this overload run on the pool, not the main thread.
        submitTimed(callable, callback,
                false,
                10,
                TimeUnit.SECONDS);
    }

    /**
     * 提交后台任务
     * @param callable 任务运行后调用callback；
     *                 建议在Callable里打印运行时间
     * @param callback 当任务结束或者超时时会调用callback。
     * @param postOnMain 在主线程里调用callback
     * @param timeout 超时时间值
     * @param timeUnit 超时时间的单位
     */
    public <V> void submitTimed(Callable<V> callable, TaskCallback<V> callback,
                                boolean postOnMain, long timeout, TimeUnit timeUnit) {
        // The limit is counted from when the task starts on a pool thread, not from submission, so
        // time spent queued behind busy threads does not count.
        scheduler.scheduleWithTimeout(callable, callback,
                postOnMain,
                timeout, timeUnit);
    }
}
