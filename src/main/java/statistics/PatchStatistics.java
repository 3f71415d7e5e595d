package statistics;

import patch.AuthCallback;

/**
 * Passes the patch SDK's stages to the host's callback: init, download and load results, in the
 * callback's order (onInitResult, onDownloadResult, onLoadResult), and its log lines to onLog.
 */
public class PatchStatistics {
    private static final PatchStatistics INSTANCE = new PatchStatistics();
    private AuthCallback callback;
    private boolean reportReady;

    public static PatchStatistics getInstance() {
        return INSTANCE;
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    public void setReportReady(boolean ready) {
        reportReady = ready;
    }

    public boolean isReportReady() {
        return reportReady;
    }

    public void reportInitResult(boolean success) {
        if (callback != null) callback.onInitResult(success);
    }

    public void onDownloadSuccess() {
        record("PatchStatistics", "download success");
    }

    public void reportDownloadResult(boolean success) {
        if (callback != null) callback.onDownloadResult(success);
    }

    public void reportLoadResult(boolean success) {
        if (callback != null) callback.onLoadResult(success);
    }

    public void record(String tag, String message) {
        if (callback != null) callback.onLog(tag, message);
    }
}
