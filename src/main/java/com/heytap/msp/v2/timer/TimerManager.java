/*
 * Runs scheduled content-provider calls against the app's own package. init hands a module list to
 * a dedicated trigger thread, which collects each module's builders, keeps only the valid
 * repeating ones, loads their saved trigger times and sorts them so the soonest-due sits last.
 * Message 2 then fires that last builder when it is due and re-sorts, or sleeps until it is due.
 * One-shot builders are checked on the executor, and any whose stored due time has passed are
 * called one at a time, five seconds apart, on a second handler thread. Both lists are changed
 * only on the trigger thread.
 */
package com.heytap.msp.v2.timer;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.heytap.htms.module.base.common.EnvConstants;
import com.heytap.msp.IMspCallback;
import com.heytap.msp.MspResponse;
import com.heytap.msp.v2.base.IModuleApplication;
import com.heytap.msp.v2.executor.ExecutorManager;
import com.heytap.msp.v2.log.MspLog;
import com.heytap.msp.v2.persistence.sp.SpStore;
import com.heytap.msp.v2.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class TimerManager {

    private ArrayList<TimerBuilder> timerBuilders;
    private ArrayList<TimerOnceBuilder> timerOnceBuilders;
    /**
     * Smallest accepted repeat interval. The static block sets it to 30 s in test builds and 1800
     * s otherwise.
     */
    private static int minIntervalSeconds = 1800;
    private Handler triggerHandler;
    private Handler onceHandler;
    private Context context;

    static {
        minIntervalSeconds = EnvConstants.isTestApp() ? 30 : 1800;
    }

    /**
     * Runs on the trigger thread while handling message 0. A repeating builder needs a non-empty
     * authority, a non-empty method and an interval of at least minIntervalSeconds, or it is
     * logged and skipped; for example, interval 600 in a non-test build is dropped. Once builders
     * are added without checks, and other subclasses are ignored.
     */
    private void addBuilders(ArrayList<BaseTimerBuilder> timerBuilders) {
        if (timerBuilders != null && timerBuilders.size() > 0) {
            for (BaseTimerBuilder builder : timerBuilders) {
                if (builder instanceof TimerBuilder) {
                    TimerBuilder timerBuilder = (TimerBuilder) builder;
                    MspLog.info(TimerManager.class.getSimpleName(), "[addBuilder] " + timerBuilder.getDebugInfo());
                    if (TextUtils.isEmpty(timerBuilder.getAuthority())) {
                        MspLog.warn(TimerManager.class.getSimpleName(), "[addBuilder] authority is empty, ignore it");
                        continue;
                    }
                    if (TextUtils.isEmpty(timerBuilder.getMethod())) {
                        MspLog.warn(TimerManager.class.getSimpleName(), "[addBuilder] method is empty, ignore it");
                        continue;
                    }
                    if (timerBuilder.getIntervalInSeconds() < minIntervalSeconds) {
                        MspLog.warn(TimerManager.class.getSimpleName(), "[addBuilder] intervalInSeconds is less than " + minIntervalSeconds + "s, ignore it");
                        continue;
                    }
                    this.timerBuilders.add(timerBuilder);
                } else if (builder instanceof TimerOnceBuilder) {
                    this.timerOnceBuilders.add((TimerOnceBuilder) builder);
                }
            }
        }
    }

    private void scheduleTimerOnceCheck() {
        ExecutorManager.getInstance().execute(() -> checkTimerOnce());
    }

    private static class SingletonHolder {
        /**
         * The holder is loaded on the first getInstance call, which creates the singleton and
         * starts its trigger thread.
         */
        private static final TimerManager instance = new TimerManager();
    }

    public static TimerManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Called from checkTimerOnce. The null check stops repeated calls from starting another
     * thread.
     */
    private void initOnceHandler() {
        if (this.onceHandler == null) {
            HandlerThread handlerThread = new HandlerThread("msp_core_once_trigger_thread");
            handlerThread.start();
            this.onceHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message message) {
                    ContentProviderClient contentProviderClient = null;
                    // Message 0 carries the due once builders. Each message handles one builder
                    // and reposts the shortened list. With three builders, calls happen about 5,
                    // 10 and 15 s after checkTimerOnce posts, and a fourth, empty message ends the
                    // chain.
                    if (message.what == 0) {
                        ArrayList<TimerOnceBuilder> timerOnceBuilders = (ArrayList<TimerOnceBuilder>) message.obj;
                        if (timerOnceBuilders == null || timerOnceBuilders.isEmpty()) {
                            return;
                        }
                        MspLog.info(TimerManager.class.getSimpleName(), "[timerOnceList]" + timerOnceBuilders.toString());
                        // Takes from the end, so builders are called in the reverse of the order
                        // checkTimerOnce found them.
                        TimerOnceBuilder timerOnceBuilder = timerOnceBuilders.remove(timerOnceBuilders.size() - 1);
                        Uri uri = Uri.parse("content://" + TimerManager.this.context.getPackageName() + timerOnceBuilder.getAuthority());
                        try {
                            Bundle bundle = timerOnceBuilder.getExtras();
                            if (bundle == null) {
                                bundle = new Bundle();
                                timerOnceBuilder.setExtras(bundle);
                            }
                            // The provider receives the stored due time, which can be well before
                            // the moment of the actual call.
                            bundle.putLong("preset_time_millis", timerOnceBuilder.getPresetTime());
                            SpStore.openMmkv(timerOnceBuilder.getMmkvSpName()).edit().remove(timerOnceBuilder.getKey());
                            // An unstable client lets the provider process die without taking this
                            // process with it. Any exception is logged, and the chain still
                            // continues below.
                            contentProviderClient = TimerManager.this.context.getContentResolver().acquireUnstableContentProviderClient(uri);
                            contentProviderClient.call(timerOnceBuilder.getMethod(), timerOnceBuilder.getArg(), timerOnceBuilder.getExtras());
                        } catch (Exception e) {
                            MspLog.error(TimerManager.class.getSimpleName() + "startTrigger error", e);
                        } finally {
                            if (contentProviderClient != null) {
                                // close() exists from API 24; older releases only offer release().
                                if (Build.VERSION.SDK_INT >= 24) {
                                    contentProviderClient.close();
                                } else {
                                    contentProviderClient.release();
                                }
                            }
                        }
                        // Reposted even after a failure, so one failing builder does not stop the
                        // others.
                        TimerManager.this.onceHandler.sendMessageDelayed(Message.obtain(TimerManager.this.onceHandler, 0, timerOnceBuilders), 5000L);
                    }
                }
            };
        }
    }

    /**
     * Runs on the shared executor and only reads timerOnceBuilders. Builders with an empty file
     * name or key are skipped.
     */
    private void checkTimerOnce() {
        MspLog.info(TimerManager.class.getSimpleName(), "checkTimerOnce:" + this.timerOnceBuilders.toString());
        if (this.timerOnceBuilders.isEmpty()) {
            return;
        }
        // Matches go into a new list, so the once handler's removals never touch
        // timerOnceBuilders.
        ArrayList arrayList = new ArrayList();
        Iterator it = this.timerOnceBuilders.iterator();
        while (it.hasNext()) {
            TimerOnceBuilder timerOnceBuilder = (TimerOnceBuilder) it.next();
            String mmkvSpName = timerOnceBuilder.getMmkvSpName();
            String key = timerOnceBuilder.getKey();
            if (!TextUtils.isEmpty(mmkvSpName) && !TextUtils.isEmpty(key)) {
                long presetTime = SpStore.openMmkv(mmkvSpName).getLong(key, 0L);
                // The stored value is in epoch milliseconds and defaults to 0. Stored 1000 with
                // now 1500 qualifies; 0 means unset and never qualifies.
                if (presetTime > 0 && System.currentTimeMillis() >= presetTime) {
                    // Copied into the builder so the once handler can send it as
                    // preset_time_millis.
                    timerOnceBuilder.setPresetTime(presetTime);
                    arrayList.add(timerOnceBuilder);
                }
            }
        }
        if (!arrayList.isEmpty()) {
            initOnceHandler();
            this.onceHandler.sendMessageDelayed(Message.obtain(this.onceHandler, 0, arrayList), 5000L);
        }
    }

    /**
     * Runs on the executor after the trigger thread has already stamped the trigger time. Calls
     * method with arg and the builder's own extras, which gain a callback binder and a timer_id.
     */
    private void triggerTimer(TimerBuilder timerBuilder) {
        ContentProviderClient contentProviderClient = null;
        // Network-only timers are skipped while no network is available
        if (timerBuilder.isTriggerOnlyNetworkAvailable() && (!timerBuilder.isTriggerOnlyNetworkAvailable() || !AppUtils.isNetworkAvailable(this.context))) {
            return;
        }
        MspLog.info(TimerManager.class.getSimpleName(), "[trigging timer] " + timerBuilder.toString());
        // Saved before the provider call, so the new time is persisted even if the call throws.
        timerBuilder.saveLastTriggerTime();
        Uri parse = Uri.parse("content://" + this.context.getPackageName() + timerBuilder.getAuthority());
        try {
            Bundle extras = timerBuilder.getExtras();
            if (extras == null) {
                extras = new Bundle();
                timerBuilder.setExtras(extras);
            }
            // The extras bundle is reused on every trigger, so this replaces the previous
            // callback. A response with a non-zero code and a timer_id resets the stored time
            // under that id to 0. The next load in message 1 then treats that timer as overdue.
            extras.putBinder("callback", new IMspCallback.Stub() {
                @Override
                public void callback(MspResponse mspResponse) {
                    if (mspResponse != null && mspResponse.getCode() != 0) {
                        try {
                            String string = mspResponse.getData().getString("timer_id", null);
                            MspLog.warn(TimerManager.class.getSimpleName(), "[trigging timer callback] " + string + " failed");
                            if (!TextUtils.isEmpty(string)) {
                                SpStore.putValue(string, 0L);
                            }
                        } catch (Exception e) {
                            MspLog.error(TimerManager.class.getSimpleName() + "[trigging timer callback error]", e);
                        }
                    } else {
                        MspLog.info(TimerManager.class.getSimpleName(), "[trigging timer callback] success");
                    }
                }
            });
            // timer_id equals the SpStore key of the trigger time, which is what lets the callback
            // reset it.
            extras.putString("timer_id", timerBuilder.getKey());
            contentProviderClient = this.context.getContentResolver().acquireUnstableContentProviderClient(parse);
            // A null client, for example when no provider matches the URI, skips the call
            // silently.
            if (contentProviderClient != null) {
                contentProviderClient.call(timerBuilder.getMethod(), timerBuilder.getArg(), timerBuilder.getExtras());
            }
        } catch (Exception e) {
            MspLog.error(TimerManager.class.getSimpleName() + "startTrigger error", e);
        } finally {
            if (contentProviderClient != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    contentProviderClient.close();
                } else {
                    contentProviderClient.release();
                }
            }
        }
    }

    private void sortTimerBuilders() {
        // Sorts ascending by compareTo, which ranks larger remaining time first. The soonest-due
        // builder therefore ends up last, where message 2 reads it.
        Collections.sort(this.timerBuilders);
    }

    private void triggerTimerAsync(TimerBuilder timerBuilder) {
        ExecutorManager.getInstance().execute(() -> triggerTimer(timerBuilder));
    }

    /**
     * Starts the trigger thread on creation. Message 0 collects builders from the modules, message
     * 1 loads saved times and sorts, and message 2 checks the last, soonest builder.
     */
    private TimerManager() {
        this.timerBuilders = new ArrayList<>();
        this.timerOnceBuilders = new ArrayList<>();
        HandlerThread handlerThread = new HandlerThread("msp_core_trigger_thread");
        handlerThread.start();
        this.triggerHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                int i = message.what;
                if (i == 0) {
                    Iterator it = ((ArrayList) message.obj).iterator();
                    while (it.hasNext()) {
                        // Each module is asked for its builders using the context that init stored
                        // before posting this message.
                        ArrayList timerBuilder = ((IModuleApplication) it.next()).getTimerBuilder(TimerManager.this.context);
                        TimerManager.this.addBuilders(timerBuilder);
                    }
                    // Refers to this same singleton. It posts message 1 and starts the once check
                    // only after every module's builders are added.
                    TimerManager.getInstance().startTimers();
                } else if (i != 1) {
                    if (i != 2) {
                        return;
                    }
                    // Drops any pending checks so at most one delayed message 2 remains queued.
                    removeCallbacksAndMessages(null);
                    int size = TimerManager.this.timerBuilders.size() - 1;
                    // An empty list ends the chain. Nothing posts message 2 again unless message 1
                    // runs with builders.
                    if (size < 0) {
                        MspLog.warn(TimerManager.class.getSimpleName(), "timerList size < 0");
                        return;
                    }
                    TimerBuilder builder = TimerManager.this.timerBuilders.get(size);
                    if (builder != null) {
                        long remainSeconds = builder.getRemainSeconds();
                        // When due, the current time is stamped before sorting, so the builder's
                        // remaining time returns to its full interval and it moves to the front.
                        // The next builder is checked 2 s later. Example: interval 1800 with the
                        // last trigger 2000 s ago gives -200, so it fires.
                        if (remainSeconds <= 0) {
                            builder.updateLastTriggerTime();
                            TimerManager.this.triggerTimerAsync(builder);
                            TimerManager.this.sortTimerBuilders();
                            MspLog.info(TimerManager.class.getSimpleName(), "[resort, timerList]" + TimerManager.this.timerBuilders.toString());
                            sendEmptyMessageDelayed(2, 2000L);
                            return;
                        }
                        MspLog.info(TimerManager.class.getSimpleName(), "[next builder] will be trigged " + remainSeconds + "s later");
                        // When not due, the thread waits exactly until it is: remain 800 gives a
                        // delay of 800000 ms.
                        sendEmptyMessageDelayed(2, remainSeconds * 1000);
                    }
                } else if (!TimerManager.this.timerBuilders.isEmpty()) {
                    Iterator it2 = TimerManager.this.timerBuilders.iterator();
                    while (it2.hasNext()) {
                        ((TimerBuilder) it2.next()).loadLastTriggerTime();
                    }
                    TimerManager.this.sortTimerBuilders();
                    MspLog.info(TimerManager.class.getSimpleName(), "[resort, initial timerList]" + TimerManager.this.timerBuilders.toString());
                    sendEmptyMessageDelayed(2, 2000L);
                }
            }
        };
    }

    private void startTimers() {
        // Runs on the trigger thread after all builders are collected, so both lists are complete
        // before either check reads them.
        this.triggerHandler.sendEmptyMessage(1);
        scheduleTimerOnceCheck();
    }

    public void init(Context context, ArrayList<IModuleApplication> arrayList) {
        // Stored before posting message 0, because the trigger thread needs it for the modules,
        // the URIs and the content resolver. All further work happens asynchronously.
        this.context = context;
        this.triggerHandler.obtainMessage(0, arrayList).sendToTarget();
    }
}
