// Stand-in for the service platform SDK's worker pool (not served).
package com.heytap.msp.sdk.base.common.executor.impl;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorHolder {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
