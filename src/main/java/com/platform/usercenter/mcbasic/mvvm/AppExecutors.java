/*
 * A process-wide singleton with one single-thread executor, so tasks sent through diskIO run one
 * at a time in the order they were submitted.
 */
package com.platform.usercenter.mcbasic.mvvm;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The executor that saving results runs on.
 */
public class AppExecutors {
    private static final AppExecutors INSTANCE = new AppExecutors();
    private final Executor diskIO = Executors.newSingleThreadExecutor();

    public static AppExecutors getInstance() {
        return INSTANCE;
    }

    public Executor diskIO() {
        return diskIO;
    }
}
