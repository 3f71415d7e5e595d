/*
 * Error reporter that passes each reported throwable to LogRuntime's release handler.
 */
package jdpay.author;

public final class ReleaseErrorReporter extends ErrorReporter {

    public ReleaseErrorReporter(String bizParam) {
        super(bizParam);
    }

    @Override
    public void report(Throwable ex) {
        LogRuntime.onReleaseError(ex);
    }
}
