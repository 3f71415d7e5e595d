/*
 * A lazily created singleton wraps an optional logging SDK. A static probe records whether
 * AppSession can be loaded. init builds a LogConfig2 with device identifiers from
 * SafeCenterRepository2 and starts one AppSession, and logEvent and uploadLog forward to that
 * session. Both are silent no-ops until init has run and setUploadEnabled(true) has been called,
 * and every SDK call is skipped when the probe failed.
 */
package logging;

import android.content.Context;
import android.util.Log;

import report.ReportClient;
import report.ReportWrapper;

import safecenter.SafeCenterRepository2;

import applog.AppSession;
import applog.LogConfig2;

public class LogManager {
    private static final String CHANNEL = "log_record";
    private static final String CLIENT = "obus";
    private static final String TAG = "HLogManager";
    /**
     * Created on the first getInstance call; the second null check inside the lock stops two
     * racing threads from each building one.
     */
    private static LogManager instance;
    private static boolean sdkAvailable;
    private Context context;
    private AppSession client = null;
    private boolean initialized = false;
    private boolean uploadEnabled = false;

    // The logging SDK is optional; probe whether it is on the classpath.
    static {
        try {
            // Referencing AppSession.class already throws an Error when the class is absent, so
            // Throwable rather than Exception must be caught.
            Class.forName(AppSession.class.getName());
            sdkAvailable = true;
        } catch (Throwable th) {
            sdkAvailable = false;
        }
    }

    private LogManager() {
    }

    public static LogManager getInstance() {
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager();
                }
            }
        }
        return instance;
    }

    public void uploadLog() {
        if (sdkAvailable && this.uploadEnabled && this.client != null) {
            // The upload is reported through the callback; both outcomes are only logged, success
            // included at error level.
            this.client.upload(1, CHANNEL, new ReportClient.ReportCallback() {
                @Override
                public void onFailure(String str, ReportClient.ReportBody reportBody) {
                    Log.e(LogManager.TAG, "log upload failed:" + str);
                }

                @Override
                public void onSuccess(ReportWrapper reportWrapper) {
                    Log.e(LogManager.TAG, "log upload success");
                }
            });
        }
    }

    public void init(Context context2) {
        // Calls after the first successful one are ignored, so the first context and configuration
        // stay in effect.
        if (sdkAvailable && !this.initialized) {
            Log.e(TAG, "");
            // The application context is stored instead of the caller's, so an Activity passed in
            // is not retained by the singleton.
            this.context = context2.getApplicationContext();
            LogConfig2.StringSupplier stringSupplier = () -> emptyValue();
            // Identifiers are fetched on demand through the stored context; no GUID is supplied.
            LogConfig2.DeviceInfoProvider deviceInfoProvider = new LogConfig2.DeviceInfoProvider() {
                @Override
                public String getDuid() {
                    return SafeCenterRepository2.getDuid(LogManager.this.context);
                }

                @Override
                public String getOuid() {
                    return SafeCenterRepository2.getOuid(LogManager.this.context);
                }

                @Override
                public String getGuid() {
                    return null;
                }
            };
            // The same level 3 is applied to console and file output, and log files are kept for
            // seven days.
            LogConfig2 build = new LogConfig2.LogConfigBuilder(this.context, CLIENT, "YOUR_APP_ID", "", stringSupplier, deviceInfoProvider).setConsoleLogLevel(3).setFileLogLevel(3).setKeepDays(7).setTracePkg("com.oplus.track.demo").setDebug(true).build(this.context);
            this.client = new AppSession();
            this.client.init(build);
            // The flag is set only after the session initialises, so an exception from build or
            // init leaves it false and a later init retries.
            this.initialized = true;
        }
    }

    public boolean isSdkAvailable() {
        return sdkAvailable;
    }

    public void logEvent(String tag, String event) {
        if (sdkAvailable && this.uploadEnabled && this.client != null) {
            // Nothing is recorded while uploads are disabled, even after init.
            this.client.getLogger().d(tag, event);
        }
    }

    /**
     * Gates both logEvent and uploadLog, and may be set before or after init.
     */
    public void setUploadEnabled(boolean enabled) {
        this.uploadEnabled = enabled;
    }

    private static String emptyValue() {
        return "";
    }
}
