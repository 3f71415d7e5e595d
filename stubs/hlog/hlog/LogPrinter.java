// Stand-in for the HLog SDK's printer (not served). Levels 1 verbose .. 5 error: a line at or above
// the console level (any line in debug mode) goes to android.util.Log, one at or above the file level
// is appended to <external cache>/HeyTap/HLog_file/<process>.log. Upload has no log server: it fails.
package hlog;

import android.util.Log;

import hlog.upload.ReportClient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogPrinter {
    private LogConfig2 config;
    private boolean debug;

    public void init(LogConfig2 config) {
        this.config = config;
    }

    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    public void debug(String tag, String msg) {
        print(2, tag, msg);
    }

    public void info(String tag, String msg) {
        print(3, tag, msg);
    }

    public void warn(String tag, String msg) {
        print(4, tag, msg);
    }

    public void error(String tag, String msg) {
        print(5, tag, msg);
    }

    public void upload(String reason, ReportClient.ReportCallback callback) {
        callback.onReportFailure("log upload not available", new ReportClient.ReportBody(reason));
    }

    private void print(int level, String tag, String msg) {
        if (config == null) return;
        if (debug || level >= config.consoleLevel) Log.println(level + 1, tag, msg);
        File base = config.context.getExternalCacheDir();
        if (level < config.fileLevel || base == null) return;
        File dir = new File(base, "HeyTap" + File.separator + "HLog_file");
        if (!dir.isDirectory() && !dir.mkdirs()) return;
        try (FileWriter w = new FileWriter(new File(dir, config.processName + ".log"), true)) {
            w.write(level + " " + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
            // a log line that can't be written is dropped
        }
    }
}
