/*
 * Rollback form of the update task: it downloads with the same UpdatePatchTask and BasePatchTask
 * logic and only adds a log of the overall result.
 */
package mivavik.task;

import android.content.Context;

import com.oplus.nearx.mivavik.sdk.auth.AuthConfig;
import com.oplus.nearx.mivavik.sdk.task.params.DownloadConfigParams;

import logging2.AppLogger;

public class RollBackPatchTask extends UpdatePatchTask {
    private static final String TAG = "RollBackPatchTask";

    static {
        AppLogger.register(TAG, "MivaVik");
    }

    public RollBackPatchTask(Context context, DownloadConfigParams params, AuthConfig config) {
        super(context, params, config);
    }

    @Override
    public Boolean downloadAll() {
        boolean isAllPatchsDownloaded = super.downloadAll();
        AppLogger.info(TAG, "isDownloadSuccess: " + isAllPatchsDownloaded);
        return isAllPatchsDownloaded;
    }
}
