/*
 * Receives one task outcome: result state, return value, worker thread and any throwable.
 */
package threadtask;

import com.oplus.threadtask.ResultState;

public interface TaskCallback<V> {
    void onComplete(ResultState state, V returnObj, Thread thread, Throwable throwable);
}
