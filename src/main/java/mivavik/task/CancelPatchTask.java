/*
 * Deletes one named patch file from the patch directory and returns whether the delete worked. On
 * success it tells the shared PatchLoadManager that the patch in that directory is gone.
 */
package mivavik.task;

import android.content.Context;

import com.oplus.nearx.mivavik.sdk.task.params.CancelConfigParams;

import java.util.concurrent.Callable;

import app.io.FileUtils;
import loader.PatchLoadManager;
import logging2.AppLogger;

public class CancelPatchTask implements Callable<Boolean> {

    private static final String TAG = "CancelPatchTask";
    protected String patchDir;
    protected String patchFileName;

    static {
        AppLogger.register(TAG, "MivaVik");
    }

    public CancelPatchTask(Context context, CancelConfigParams params) {
        params.getTempPatchDir();
        this.patchDir = params.getPatchDir();
        this.patchFileName = params.getDelPatchName();
    }

    // 子线程执行
    @Override
    public Boolean call() {
        return cancelPatch();
    }

    /*
     * 删除补丁文件
     */
    private boolean cancelPatch() {
        boolean isSuccess = false;
        AppLogger.debug(TAG, "del patchDir : " + patchDir + " patchFileName : " + patchFileName);
        // onPatchDeleted runs only when deleteFile reports success, so a missing file or a failed
        // delete returns false and leaves the loader untouched.
        if(FileUtils.deleteFile(this.patchDir, this.patchFileName)){
            isSuccess = true;
            PatchLoadManager.getInstance().onPatchDeleted(this.patchDir);
        }
        return isSuccess;
    }
}
