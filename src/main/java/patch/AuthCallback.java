package patch;

/** The patch SDK's stage callback: init, download and load results, then log lines. */
public interface AuthCallback {
    void onSuccess(boolean flag);

    void onFailure(boolean flag);

    void onCancel(boolean flag);

    void onLog(String tag, String message);
}
