// Stand-in for the HLog SDK's configuration (not served): what the log printer needs from it.
package hlog;

import android.content.Context;

public class LogConfig2 {
    public interface SessionIdProvider {
        String getSessionId();
    }

    public interface DeviceInfoProvider {
        String getDuid();

        String getGuid();

        String getOuid();
    }

    final Context context;
    final String namespace;
    final int consoleLevel;
    final int fileLevel;
    final String processName;
    final int expireDays;

    LogConfig2(LogConfigBuilder b) {
        context = b.context;
        namespace = b.namespace;
        consoleLevel = b.consoleLevel;
        fileLevel = b.fileLevel;
        processName = b.processName;
        expireDays = b.expireDays;
    }

    public static class LogConfigBuilder {
        final Context context;
        final String namespace;
        int consoleLevel = 3;
        int fileLevel = 3;
        String processName = "";
        int expireDays = 7;

        public LogConfigBuilder(Context context, String namespace, String appId, String appSecret,
                                SessionIdProvider sessionIdProvider, DeviceInfoProvider deviceInfoProvider) {
            this.context = context;
            this.namespace = namespace;
        }

        public LogConfigBuilder setConsoleLogLevel(int level) {
            consoleLevel = level;
            return this;
        }

        public LogConfigBuilder setFileLogLevel(int level) {
            fileLevel = level;
            return this;
        }

        public LogConfigBuilder setProcessName(String name) {
            processName = name;
            return this;
        }

        public LogConfigBuilder setFileExpireDays(int days) {
            expireDays = days;
            return this;
        }

        public LogConfig2 build() {
            return new LogConfig2(this);
        }
    }
}
