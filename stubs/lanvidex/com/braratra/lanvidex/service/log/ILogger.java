// Stand-in for the offline-resource library's logger interface (com.braratra.lanvidex.service.log,
// not served): what an app hands in to receive the library's log lines.
package com.braratra.lanvidex.service.log;

public interface ILogger {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable t);
}
