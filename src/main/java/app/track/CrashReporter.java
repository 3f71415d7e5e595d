/*
 * Becomes the process-wide uncaught exception handler on the first getInstance call, remembering
 * the previous handler. On a crash it snapshots the registered TrackModules, then collects and
 * saves their records on a single background thread while the crashing thread waits. The crash is
 * then passed to the previous handler. Saved records are sent through FallbackTrackHandler by a
 * flush scheduled five seconds after construction, and again after every fifth crash handled.
 */
package app.track;

import android.os.Handler;
import android.os.Looper;

import com.oplus.nearx.track.TrackHandler;
import com.oplus.nearx.track.TrackModule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import app.track.store.TrackRecord;
import app.track.store.TrackRecordStore;

/**
 * 捕获崩溃，转换为埋点数据保存，并定期上报
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * track  数据处理类
     */
    private final TrackHandler trackHandler = new FallbackTrackHandler();

    /**
     * 已注册的模块
     */
    private Set<TrackModule> listeners = new HashSet<>();

    /**
     * 子线程
     */
    private ExecutorService executor  = Executors.newSingleThreadExecutor();

    /**
     * 主线程
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * failureCount
     */
    private int failureCount = 0;

    /**
     * This is captured before the replacement so that every path forwards to it; it may be null if
     * no handler was installed.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashReporter() {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The first flush of stored records runs 5000 ms after the reporter is created.
        scheduleFlush(5000);
    }

    /**
     * 单例
     */
    private static volatile CrashReporter instance;

    /**
     * Double-checked locking on a volatile field; the first successful call installs the handler
     * as a side effect of construction.
     */
    public static CrashReporter getInstance(){

        if (instance == null){
            synchronized (CrashReporter.class){
                if (instance == null) {
                    instance = new CrashReporter();
                }
            }
        }
        return instance;
    }

    private void scheduleFlush(long time) {
        // The delayed task starts on the main looper and then hands the store walk to the single
        // executor, so flushes and crash saves never run at the same time.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        TrackRecordStore.RecordIterator iterator = TrackRecordStore.getInstance().recordIterator();
                        // Each batch is reported record by record and then removed, whatever
                        // report returned for those records.
                        while (iterator.hasNext()) {
                            List<TrackRecord> recordList = iterator.next();
                            for (TrackRecord record : recordList) {
                                trackHandler.report(record);
                            }

                            iterator.remove();
                        }
                    }
                });
            }
        }, time);
    }

    /**
     * 埋点
     * @param module
     */
    public synchronized void addListener(TrackModule module) {
        // Synchronized so the set is never changed while uncaughtException copies it.
        listeners.add(module);
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        // 看到所有埋点
        final Set<TrackModule> snapshot;
        synchronized (this) {
            // The copy is taken under the lock so the background task iterates a set that cannot
            // change.
            snapshot = new HashSet<>(listeners);
        }

        // 子线程
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 转换
                List<CrashModuleReport> modules = new ArrayList<>();
                for (TrackModule module : snapshot) {
                    modules.add(module.getCrashReport());
                }
                // 生成的所有track
                CrashModuleCollector handler = new CrashModuleCollector(modules);

                List<TrackRecord> records = handler.collectEvents(thread, throwable);

                // 埋点数据保存
                TrackRecordStore.getInstance().saveRecords(records);

                // Only the single executor thread touches this counter. Example: the fifth crash
                // brings it to 5, resets it to 0 and schedules an immediate flush.
                failureCount++;
                if (failureCount >= 5) {
                    failureCount = 0;
                    // 开始执行
                    scheduleFlush(0);
                }

                return true;
            }
        });

        // 执行线程
        executor.execute(task);

        // Waiting keeps the crashing thread from reaching the previous handler, which may end the
        // process, until the records are saved.
        try {
            // 阻塞等待
            task.get();
        } catch (Exception e) {
            // On an execution failure or an interruption the crash is still forwarded, then the
            // method returns.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
            return;
        } catch (Throwable t) {
            // Errors are forwarded too, then rethrown.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
            throw t;
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
