/*
 * Update task that downloads with BasePatchTask's logic unchanged and adds a log of the overall
 * result; RollBackPatchTask extends it.
 */
package mivavik.task;

import android.content.Context;

import com.oplus.nearx.mivavik.sdk.auth.AuthConfig;
import com.oplus.nearx.mivavik.sdk.task.params.DownloadConfigParams;

import logging2.AppLogger;

public class UpdatePatchTask extends BasePatchTask {
    private static final String TAG = "UpdatePatchTask";

    static {
        AppLogger.register(TAG, "MivaVik");
    }

    public UpdatePatchTask(Context context, DownloadConfigParams params, AuthConfig authConfig) {
        super(context, params, authConfig);
        params.getTempPatchDir();
        params.getPatchDir();
        params.getEncryptInfo();
    }

    @Override
    public Boolean downloadAll() {
        // The result is passed through as is; only the log line is added.
        boolean isAllPatchsDownloaded = super.downloadAll();
        AppLogger.info(TAG, "isDownloadSuccess: " + isAllPatchsDownloaded);
        return isAllPatchsDownloaded;
    }
}
