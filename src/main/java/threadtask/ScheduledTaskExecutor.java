/*
 * ExecutorService with one extra method that runs a Callable with a time limit and reports the
 * outcome to a TaskCallback, optionally on the main thread.
 */
package threadtask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public interface ScheduledTaskExecutor extends ExecutorService {

    <V> void scheduleWithTimeout(
            Callable<V> command,
            TaskCallback<V> callback,
            boolean runCallBackOnMain,
            long delay,
            TimeUnit unit);
}
