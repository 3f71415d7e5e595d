package patch;

/** The patch SDK's stage callback: init, download and load results, then log lines. */
public interface AuthCallback {
    void onInitResult(boolean flag);

    void onDownloadResult(boolean flag);

    void onLoadResult(boolean flag);

    void onLog(String tag, String message);
}
