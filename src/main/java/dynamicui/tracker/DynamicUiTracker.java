/*
 * Links the dynamic UI module to a tracking library. init stores the caller's event callback and
 * starts the tracking helper when it is not yet initialised and the info asks for tracking. It
 * then sets a crash filter on an exception collector and refreshes a config cache on a background
 * thread. Stat events, error events and exceptions are reported only while the static enabled flag
 * is true, and reportException uses the collector that init creates.
 */
package dynamicui.tracker;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.nearx.net.AuthenticatorCallback;

import com.heytap.nearx.dynamicui.internal.dynamicview.load.config.RapidDynamicuiInfo;
import com.heytap.nearx.track.ApkBuildInfo;
import com.heytap.nearx.track.NearxTrackHelper;
import com.heytap.nearx.track.OpenId;
import com.heytap.nearx.track.TrackAreaCode;
import com.heytap.nearx.track.TrackExceptionCollector;
import com.heytap.nearx.track.internal.common.TrackEnv;
import com.heytap.nearx.track.internal.utils.LogLevel;
import com.oplus.nearx.cloudconfig.api.EventHandler;

import dynamicui.core.DynamicUiConfig;

import java.util.Map;

import logging.Logger;
import concurrent.executor.BackgroundExecutor;
import jdpay.author.TaskExecutor;

public final class DynamicUiTracker implements EventHandler {
    /**
     * CN and any value not listed here both map to CN; for example SEA maps to SEA.
     */
    private TrackAreaCode toAreaCode(RapidDynamicuiInfo.RapidAreaCode areaCode) {
        switch (areaCode) {
            case EU:
                return TrackAreaCode.EU;
            case SEA:
                return TrackAreaCode.SEA;
            case SA:
                return TrackAreaCode.SA;
            case CN:
            default:
                return TrackAreaCode.CN;
        }
    }

    private TrackEnv toTrackEnv(RapidDynamicuiInfo dynamicuiInfo) {
        if (dynamicuiInfo.isTestEnv()) {
            return TrackEnv.TEST;
        }
        return TrackEnv.RELEASE;
    }

    // Only accepts crashes whose stack trace mentions the dynamic UI module.
    private static final class CrashFilter implements com.heytap.nearx.track.ExceptionFilter {
        @Override
        public boolean filter(Thread thread, Throwable e) {
            // An empty trace returns false, so that crash is not accepted.
            String crashTag = Logger.getStackTraceString(e);
            if (TextUtils.isEmpty(crashTag)) {
                return false;
            }
            // Plain substring match, so a crash thrown elsewhere is still accepted if any frame in
            // its trace lies in the module's package.
            return crashTag.contains("com.heytap.nearx.dynamicui");
        }

        @Override
        public AuthenticatorCallback getCallback() {
            return null;
        }

        @Override
        public String getModuleVersion() {
            return "1.1.7.22";
        }
    }

    public static DynamicUiTracker getInstance() {
        return InstanceHolder.instance;
    }

    private final com.heytap.nearx.track.ExceptionFilter trackCallback = new CrashFilter();

    private TrackExceptionCollector trackClient;
    private final config.ConfigCache configCache = new config.ConfigCache();
    /**
     * Starts false and this class never writes it, so trackEvent and reportException drop
     * everything until a caller sets it.
     */
    public static boolean enabled = false;

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialisation makes that thread-safe.
     */
    private static final class InstanceHolder {
        private static final DynamicUiTracker instance = new DynamicUiTracker();
    }

    private DynamicUiTracker() {
    }

    /**
     * Copies each map entry into one event builder and commits it; an empty map sends nothing, and
     * exceptions from building or committing are swallowed.
     */
    private void trackEvent(String eventID, String eventName,
                            Map<String, ?> properties) {
        if (!enabled) {
            return;
        }
        if (properties.isEmpty()) {
            return;
        }
        try {
            stat.StatEvent.Builder builder = stat.StatEvent.Builder.create(eventID,
                    eventName);
            for (String key : properties.keySet()) {
                builder.put(key, properties.get(key));
            }
            builder.commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * Stays null until init runs, so onEvent does nothing before then.
     */
    private EventCallback eventCallback = null;


    @Override
    public void onEvent(Context context, int eventId, String namespaceId, String eventName, Map<String, String> properties) {
        // Read once into a local so the null check and the call use the same reference.
        EventCallback callback = eventCallback;
        if (callback != null) {
            callback.onEvent(context, eventId, namespaceId, eventName, properties);
        }
    }

    /**
     * Only LEVEL_VERBOSE gives verbose logging; every other level becomes LEVEL_NONE.
     */
    public LogLevel getLogLevel(RapidDynamicuiInfo dynamicuiInfo) {
        switch (dynamicuiInfo.getLogLevel()) {
            case LEVEL_VERBOSE:
                return LogLevel.LEVEL_VERBOSE;
            case LEVEL_NONE:
            default:
                return LogLevel.LEVEL_NONE;
        }
    }

    public boolean isTrackEnabled() {
        // Reflects the helper's process-wide flag, not the enabled field or the info's own
        // setting.
        return NearxTrackHelper.initialized;
    }


    public void init(final RapidDynamicuiInfo dynamicuiInfo) {

        // Replaced on every init call, even when the helper is already initialised.
        eventCallback = dynamicuiInfo.getEventCallback();

        // The helper is initialised only once, so a later init with a different env, level or area
        // code does not change it.
        if (!NearxTrackHelper.initialized && dynamicuiInfo.isTrackEnabled()) {

            NearxTrackHelper.init(
                    (Application) DynamicUiConfig.getContext(),
                    new NearxTrackHelper.TrackConfig.Builder()
                            .setExecutor(TaskExecutor.getInstance().newExecutor())
                            .setEnv(toTrackEnv(dynamicuiInfo))
                            .setLogLevel(getLogLevel(dynamicuiInfo))
                            .build(new ApkBuildInfo() {
                                @Override
                                public TrackAreaCode getAreaCode() {
                                    // Read from the captured info on each call, not fixed when
                                    // init ran.
                                    return toAreaCode(dynamicuiInfo.getAreaCode());
                                }

                                @Override
                                public OpenId getOpenId(){

                                    return null;
                                }

                                @Override
                                public String getAppId() {
                                    return "20273";
                                }

                                @Override
                                public String getPackageName() {
                                    return DynamicUiConfig.getContext().getPackageName();
                                }

                                @Override
                                public String getAppKey() {
                                    return null;
                                }

                                @Override
                                public String getAppSecret() {
                                    return null;
                                }
                            })
            );


        }

        // A collector is obtained on every init call, using the same numeric id that getAppId
        // returns as text.
        trackClient = TrackExceptionCollector.obtain(DynamicUiConfig.getContext(), 20273L);
        trackClient.setFilter(trackCallback);

        // Runs off the caller's thread; the info is set before refresh so the refresh uses it.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                configCache.setDynamicuiInfo(dynamicuiInfo);
                configCache.refresh();
            }
        });
    }


    /**
     * Stat and error reports differ only in the fixed event id; both pass through trackEvent's
     * gates.
     */
    public void reportStatEvent(String key, Map<String, ?> values) {
        trackEvent("12100", key, values);
    }

    public void reportErrorEvent(String key, Map<String, ?> values) {
        trackEvent("13100", key, values);
    }

    /**
     * Needs init to have set trackClient; it builds one entry with count 1 and the current time in
     * milliseconds.
     */
    public void reportException(Throwable throwable) {
        if (!enabled) {
            return;
        }
        if (throwable == null) {
            return;
        }

        entity.ExceptionEntity exceptionInfo = new entity.ExceptionEntity();
        exceptionInfo.appId = 20273L;
        exceptionInfo.moduleVersion = "1.1.7.22";
        exceptionInfo.eventTime = System.currentTimeMillis();
        // Uses Android's Log for the trace here, while the crash filter uses Logger.
        exceptionInfo.exception = Log.getStackTraceString(throwable);
        exceptionInfo.count = 1;
        trackClient.collect(exceptionInfo);

    }
}
