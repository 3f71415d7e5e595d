/*
 * Adapts a ScheduledExecutorService to ScheduledTaskExecutor. Every standard ExecutorService
 * method forwards unchanged to the delegate, so shutting this down shuts down the delegate.
 * scheduleWithTimeout wraps the command in a TimeoutCallable, so the command is watched for its
 * time limit and its outcome goes to the callback.
 */
package threadtask;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ScheduledTaskExecutorImpl implements ExecutorService, ScheduledTaskExecutor {
    private final ScheduledExecutorService delegate;

    public ScheduledTaskExecutorImpl(ScheduledExecutorService delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return delegate.awaitTermination(timeout, unit);
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }

    @Override
    public <V> void scheduleWithTimeout(Callable<V> command, TaskCallback<V> callback, final boolean runCallBackOnMain, long delay, TimeUnit unit) {
        TimeoutCallable<V> scheduledTask = new TimeoutCallable<V>(command, callback, runCallBackOnMain);
        scheduledTask.setTimeout(delay, unit);
        // A zero-nanosecond delay makes schedule run the task as soon as a pool thread is free.
        // The returned future is dropped, so results reach the caller only through the callback.
        delegate.schedule(scheduledTask, 0, TimeUnit.NANOSECONDS);
    }

    @Override
    public boolean isShutdown() {
        return delegate.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return delegate.isTerminated();
    }

    @Override
    public void shutdown() {
        delegate.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return delegate.shutdownNow();
    }

    @Override
    public Future<?> submit(Runnable task) {
        return delegate.submit(task);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException {
        return delegate.invokeAll(tasks, timeout, unit);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        return delegate.invokeAll(tasks);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.invokeAny(tasks, timeout, unit);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        return delegate.invokeAny(tasks);
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return delegate.submit(task);
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        return delegate.submit(task, result);
    }
}
