/*
 * Queues event loggers until an application Context is available, then backs each one with a
 * LogClient that receives the logger's SDK config. Loggers created before init are held as weak
 * references; init records the context, gives every live pending logger a delegate, and empties
 * the queue. Log calls go through the delegate, tagged with the sequence that send sets by
 * committing a ParamBundle into the delegate's context. Until a delegate exists, log calls are
 * dropped and send only prepares the bundle.
 */
package jdpay.author;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 *
 * Event logger client.
 *
 */
@td.KeepClass
@Deprecated
public final class EventLogger {

    /**
     * Weak references let loggers that are no longer referenced be collected while they wait for
     * init.
     */
    public final static ArrayList<WeakReference<EventLogger>> pendingLoggers =
            new ArrayList<WeakReference<EventLogger>>();

    /**
     * The constructor and init both hold lock, so init cannot drain the queue between a
     * constructor's context check and its registration.
     */
    public final static Object lock = new Object();
    public static volatile boolean initialized;
    public LogClient delegate;
    public final HashMap<String, String> config;
    /**
     * Value returned by the last send commit, passed to session on every log call; it is 0 until
     * then.
     */
    public int sequence;

    public EventLogger(HashMap<String, String> config) {
        this.config = config;
        synchronized (lock) {
            Context ctx = LogRuntime.getContext();
            if (ctx == null) {
                registerInstance(this);
            } else {
                createDelegate(ctx);
            }
        }
    }

    @Deprecated
    public static ConfigBuilder newBuilder() {
        return new ConfigBuilder();
    }

    /**
     * Removes cleared or null references before adding, so the list does not keep collected
     * loggers.
     */
    public static void registerInstance(EventLogger instance) {
        synchronized (pendingLoggers) {
            Iterator<WeakReference<EventLogger>> i = pendingLoggers.iterator();
            while (i.hasNext()) {
                WeakReference<EventLogger> logger = i.next();
                if (logger == null || logger.get() == null) {
                    i.remove();
                }
            }
            pendingLoggers.add(new WeakReference<EventLogger>(instance));
        }
    }

    @Deprecated
    public static void init(Context context) {
        synchronized (lock) {
            // Only the first call with a non-null context has effect; later calls return early.
            if (initialized || context == null) {
                return;
            }

            // Only the application context is kept, and through a weak reference, so no Activity
            // is held.
            LogRuntime.contextRef = new WeakReference<Context>(context.getApplicationContext());
            LogRuntime.onInitialized();
            initialized = true;

            synchronized (pendingLoggers) {
                for (WeakReference<EventLogger> ref : pendingLoggers) {
                    if (ref == null) {
                        continue;
                    }
                    EventLogger logger = ref.get();
                    if (logger == null) {
                        continue;
                    }
                    logger.createDelegate(context.getApplicationContext());
                }
                pendingLoggers.clear();
            }
        }
    }

    /**
     * A missing sdkName or sdkVersion becomes an empty string. In onConfigure, the whole config,
     * including sdkBuild, is copied into the client's context.
     */
    public final void createDelegate(Context context) {
        String sdkName = config.get("sdkName");
        String sdkVersion = config.get("sdkVersion");

        if (sdkName == null) sdkName = "";
        if (sdkVersion == null) sdkVersion = "";

        delegate = new LogClient(context, null, sdkName, sdkVersion) {
            @Override
            public void onConfigure(ContextEditor builder) {
                builder.putAll(config);
            }
        };
    }

    @Deprecated
    public void logEvent(String eventId, String eventContent) {
        logEventImpl(eventId, eventContent, false);
    }

    @Deprecated
    public void logException(String eventId, String eventContent, Throwable e) {
        logExceptionImpl(eventId, eventContent, e, false);
    }

    public final void logExceptionImpl(String eventId, String eventContent, Throwable e, boolean sync) {
        LogClient delegate = this.delegate;
        if (delegate == null) return;

        // Exception events carry an eventType of exception alongside the content.
        delegate.session(sequence)
                .newEvent()
                .content(eventContent)
                .sync(sync)
                .put("eventType", "exception")
                .sendException(eventId, e);
    }

    @Deprecated
    public void logEventImpl(String eventId, String eventContent, boolean sync) {
        LogClient delegate = this.delegate;
        if (delegate == null) return;

        delegate.session(sequence)
                .newEvent()
                .content(eventContent)
                .sync(sync)
                .sendEvent(eventId);
    }

    @Deprecated
    public void send(ParamBundle evt) {
        evt.prepare();
        LogClient delegate = this.delegate;
        if (delegate == null) return;

        ContextEditor builder = delegate.edit();
        builder.putAll(evt.toMap());
        // The commit's return value becomes the sequence for every later log call, so events
        // logged after trackOrder carry that order's context.
        sequence = builder.commit();
    }

    @Deprecated
    public ParamBundle newEvent() {
        return new ParamBundle();
    }

    @Deprecated
    public void logMessage(String eventId, String eventContent) {
        logMessageImpl(eventId, eventContent, false);
    }

    @Deprecated
    public void logMessageImpl(String type, String content, boolean async) {
        LogClient delegate = this.delegate;
        if (delegate == null) return;

        delegate.session(sequence)
                .newEvent()
                .content(content)
                .sync(async)
                .sendMessage(type);
    }

    @Deprecated
    @td.KeepClass
    public final static class ConfigBuilder {
        public final HashMap<String, String> params;

        public ConfigBuilder() {
            params = new HashMap<String, String>();
        }

        @Deprecated
        public ConfigBuilder setSdkBuild(String sdkBuild) {
            params.put("sdkBuild", sdkBuild);
            return this;
        }

        @Deprecated
        public EventLogger build() {
            return new EventLogger(params);
        }

        @Deprecated
        public ConfigBuilder setSdkName(String sdkName) {
            params.put("sdkName", sdkName);
            return this;
        }

        @Deprecated
        public ConfigBuilder setSdkVersion(String sdkVersion) {
            params.put("sdkVersion", sdkVersion);
            return this;
        }
    }


}
