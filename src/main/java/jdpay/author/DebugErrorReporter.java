/*
 * Error reporter that passes each reported throwable to LogRuntime's debug handler.
 */
package jdpay.author;

public final class DebugErrorReporter extends ErrorReporter {

    public DebugErrorReporter(String bizParam) {
        super(bizParam);
    }

    @Override
    public void report(Throwable ex) {
        LogRuntime.onDebugError(ex);
    }
}
