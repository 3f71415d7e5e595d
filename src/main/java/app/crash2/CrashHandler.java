/*
 * Installs itself as the process-wide uncaught-exception handler and keeps the handler it
 * replaced. On a crash it turns the stack trace into a report entry and passes it to the reporter.
 * It then waits briefly, marks the session as crashed, and hands the exception to the previous
 * handler. register must be called before it catches anything.
 */
package app.crash2;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import model.ReportEntry;
import report.CrashReporter;
import session.AppSession;

/**
 * description 异常捕获处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Set by register; stays null if no handler was installed before, in which case nothing is
     * delegated.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashReporter reporter;

    private AppSession session;

    public CrashHandler(CrashReporter reporter, AppSession session) {
        this.reporter = reporter;
        this.session = session;
    }

    /**
     * format StackTrace info for string
     *
     * @param throwable throwable
     * @return String stack trace info
     */
    private String formatStackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        // Closing the PrintWriter flushes it, so the whole trace is in the buffer before it is
        // read.
        pw.close();
        return sw.toString();
    }

    public void register(Context context) {
        // 获取默认UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置本CrashHandler为默认uncaught exception处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (reporter == null) return;
        // 异常堆栈
        String stackTrace = formatStackTrace(e);
        ReportEntry entry = new ReportEntry(
                "crash_info",
                stackTrace,
                (byte) 5,
                t.getName(), null, null);
        reporter.report(entry, getReportCode());
        try {
            // Pauses 300 ms after reporting, before the session flag is set and the exception is
            // passed on.
            Thread.sleep(300);
            if (session != null) {
                session.setCrashed(true);
            }
        } catch (InterruptedException e1) {
            throw new RuntimeException(e1);
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    public int getReportCode() {
        return 102;
    }
}
