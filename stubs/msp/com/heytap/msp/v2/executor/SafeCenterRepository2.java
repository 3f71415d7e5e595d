// Stand-in for the service platform's worker thread (com.heytap.msp.v2.executor, not served): runs
// each task on one background thread.
package com.heytap.msp.v2.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SafeCenterRepository2 {
    private static final SafeCenterRepository2 INSTANCE = new SafeCenterRepository2();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static SafeCenterRepository2 getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
