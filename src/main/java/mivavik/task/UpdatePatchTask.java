package mivavik.task;

import android.content.Context;

import com.oplus.nearx.ohotfix.sdk.auth.AuthConfig;
import com.oplus.nearx.ohotfix.sdk.task.params.DownloadConfigParams;

import logging.AppLogger;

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
        boolean isAllPatchsDownloaded = super.downloadAll();
        AppLogger.info(TAG, "isDownloadSuccess: " + isAllPatchsDownloaded);
        return isAllPatchsDownloaded;
    }
}
