/*
 * Holds a thread pool with no core threads and no practical size limit. The SynchronousQueue hands
 * each task to an idle thread or a new one, and idle threads end after 10 seconds.
 */
package fido2.client;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorSingleton {
    public static ExecutorSingleton instance;
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 10, TimeUnit.SECONDS, new SynchronousQueue());
}
