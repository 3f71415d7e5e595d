/*
 * Coordinates patch update, rollback and cancel tasks and loads a patch after a successful
 * download. initialize builds the file and load managers and a single-thread executor, then loads
 * the patch already on disk. downloadPatch, updatePatch and cancelPatch build parameters from
 * TaldaLorContent, clear the stored state for the sdk key and queue a task. Update and rollback
 * block the caller on the result: on success the patch is loaded and the stored update cleared,
 * otherwise the parameters are saved in PatchStorage so onNetworkChanged can run them again later.
 * Cancel tasks are queued without waiting.
 */
package mivavik.task;

import android.content.Context;

import com.meituan.robust.Patch;
import com.meituan.robust.PatchExecutor;
import com.oplus.nearx.mivavik.sdk.auth.AuthConfig;
import com.oplus.nearx.mivavik.sdk.task.params.BaseConfigParams;
import com.oplus.nearx.mivavik.sdk.task.params.CancelConfigParams;
import com.oplus.nearx.mivavik.sdk.task.params.DownloadConfigParams;
import com.oplus.nearx.mivavik.sdk.third.taldalor.data.TaldaLorContent;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import ofix.config.OFixSdkConfig;
import app.stats.EventReporter;
import hotfix.PatchFileManager;
import app.io.FileUtils;
import network.NetworkUtils;
import loader.PatchApplyListener;
import loader.PatchLoadManager;
import loader.PatchLoadParams;
import logging2.AppLogger;
import statistics.PatchStatistics;
import patch.storage.PatchStorage;

public class PatchTaskManager {
    private static final String TAG = "PatchTaskManager";
    private OFixSdkConfig config;
    private PatchFileManager taskContext;
    private Context context;
    /**
     * All tasks share this one thread, so they run in submit order and a blocking result wait also
     * waits behind any cancel task queued earlier.
     */
    private ExecutorService executor;
    private PatchLoadManager loader;

    static {
        AppLogger.register(TAG, "MivaVik");
    }

    public void initialize(Context context, OFixSdkConfig sdkConfig) {
        // With a null config nothing is set up and every field stays null, so the other methods
        // need a prior call with a non-null config.
        if (sdkConfig != null) {
            init(context, sdkConfig);
        }
    }

    private void init(Context context, OFixSdkConfig sdkConfig) {
        this.context = context;
        this.config = sdkConfig;
        taskContext = new PatchFileManager();
        taskContext.init(context, sdkConfig);
        loader = new PatchLoadManager();
        loader.init(context, sdkConfig);
        this.executor = Executors.newSingleThreadExecutor();

        // The existing patch is loaded through the shared getInstance(), not the loader field
        // created just above.
        PatchLoadManager.getInstance()
            .loadExistingPatch(context, taskContext.getPatchDir(), config.getAuthConfig().getPatchName(),
                config.getImplClassPackageName());
    }

    public void onNetworkChanged(boolean isAvailable) {
        AppLogger.debug(TAG, "Network broadcast raise ...");
        // Only a network that became available triggers a retry; losing the network does nothing.
        if (isAvailable) {
            handleDownloadFailure(context);
        }
    }

    /**
     * if a patch task failed before, run it again once the network is available.
     */
    private void handleDownloadFailure(Context context) {
        // Connectivity is checked again here, so a retry starts only while the device is actually
        // connected.
        if (!NetworkUtils.isNetworkConnected(context)) {
            AppLogger.warn(TAG, "Network unAvailable");
            return;
        }
        int updateType = PatchStorage.getInstance().getUpdateType(config.getAuthConfig().getSdkKey());
        BaseConfigParams configParams;
        // The stored type picks the saved parameters: 1 or 2 reloads the download config for the
        // sdk key, 3 reloads the cancel config, and any other value means there is nothing to
        // retry.
        if (updateType == 1 || updateType == 2) {
            configParams = PatchStorage.getInstance().getDownloadConfig(config.getAuthConfig().getSdkKey());
        } else if (updateType == 3) {
            configParams = PatchStorage.getInstance().getCancelConfig();
        } else {
            AppLogger.debug(TAG, "no download failure to deal .");
            return;
        }
        AppLogger.debug(TAG, "start to deal download update failure task patchType : " + updateType);
        // dispatchTask switches on the type held inside the reloaded parameters, not on the
        // updateType read above.
        dispatchTask(configParams);
    }

    // 1: update, 2: roll back, 3: cancel
    private void dispatchTask(BaseConfigParams params) {
        if (params != null) {
            // Null parameters or an unknown type do nothing; types 1 and 2 must hold
            // DownloadConfigParams and type 3 CancelConfigParams, or the cast throws
            // ClassCastException.
            switch (params.getUpdateType()) {
                case 1:
                    startUpdateTask((DownloadConfigParams) params, config.getAuthConfig());
                    break;
                case 2:
                    rollBackPatch((DownloadConfigParams) params, config.getAuthConfig());
                    break;
                case 3:
                    cancelTask((CancelConfigParams) params);
                    break;
            }
        }
    }

    /**
     * A plain download is run as a rollback task, not through startUpdateTask.
     */
    public void downloadPatch(TaldaLorContent taldaLorContent) {
        DownloadConfigParams configParams =
            new DownloadConfigParams(taldaLorContent, taskContext.getTempDir(), taskContext.getPatchDir());
        // Stored state for this sdk key is cleared first; if the new task fails, handleTaskResult
        // saves its parameters again.
        PatchStorage.getInstance().clearCachedState(taldaLorContent.getSdkKey());
        rollBackPatch(configParams, config.getAuthConfig());
    }

    public void updatePatch(TaldaLorContent taldaLorContent) {
        DownloadConfigParams configParams =
            new DownloadConfigParams(taldaLorContent, taskContext.getTempDir(), taskContext.getPatchDir());
        PatchStorage.getInstance().clearCachedState(taldaLorContent.getSdkKey());
        startUpdateTask(configParams, config.getAuthConfig());
    }

    public void cancelPatch(TaldaLorContent taldaLorContent) {
        // The file to delete is the patch name plus ".jar", the same name SingleDownloadCallable
        // checks; a patch name of "patch" gives "patch.jar".
        CancelConfigParams configParams = new CancelConfigParams(taldaLorContent.getType(), taskContext.getTempDir(),
            taskContext.getPatchDir(), config.getAuthConfig().getPatchName() + ".jar");
        PatchStorage.getInstance().clearCachedState(taldaLorContent.getSdkKey());
        cancelTask(configParams);
    }

    /*
     * 删除补丁
     */
    public void cancelTask(CancelConfigParams configParams) {
        CancelPatchTask cancelPatchTask = new CancelPatchTask(context, configParams);
        FutureTask<Boolean> ft = new FutureTask<>(cancelPatchTask);
        // The result is never read, so this returns at once and a failed delete saves no retry
        // state here.
        executor.execute(ft);
    }

    /*
     * 更新补丁
     */
    public void startUpdateTask(DownloadConfigParams configParams, AuthConfig authConfig) {
        AppLogger.warn(TAG, "updatePatchExe begin");
        UpdatePatchTask updatePatchTask = new UpdatePatchTask(context, configParams, authConfig);
        FutureTask<Boolean> ft = new FutureTask<>(updatePatchTask);
        executor.execute(ft);
        // Blocks the calling thread until the update task has finished on the executor.
        handleTaskResult(ft, configParams);

    }

    public void rollBackPatch(DownloadConfigParams configParams, AuthConfig authConfig) {
        RollBackPatchTask updatePatchTask = new RollBackPatchTask(context, configParams, authConfig);
        FutureTask<Boolean> ft = new FutureTask<>(updatePatchTask);
        executor.execute(ft);
        /*
          检索此 Future 表示任务的结果，如果结果尚不可用则等待。
         */
        handleTaskResult(ft, configParams);
    }

    /**
     * check result and should store key info.
     */
    private void handleTaskResult(FutureTask<Boolean> ft, DownloadConfigParams configParams) {
        try {
            // On true the download is reported, the patch loaded and the stored update cleared; on
            // false the parameters are saved under their update type so handleDownloadFailure can
            // rerun them.
            boolean isDownloadSuccess = ft.get();
            AppLogger.info(TAG, "isDownloadSuccess: " + isDownloadSuccess);
            if (isDownloadSuccess) {
                EventReporter.getInstance().reportPatchDownloadSuccess(context, configParams.getPatchId(),
                    configParams.getSdkKey());
                PatchStatistics.getInstance().onDownloadSuccess();
                loadPatches(configParams, config);
                PatchStorage.getInstance().clearPatchUpdate(configParams.getSdkKey());
            } else {
                PatchStorage.getInstance().saveDownloadConfig(configParams.getUpdateType(), configParams);
            }
            PatchStatistics.getInstance().reportDownloadResult(isDownloadSuccess);
        } catch (ExecutionException e) {
            e.printStackTrace();
            // A task that threw is treated like a failed download: parameters saved for retry and
            // a false result reported.
            PatchStorage.getInstance().saveDownloadConfig(configParams.getUpdateType(), configParams);
            PatchStatistics.getInstance().reportDownloadResult(false);
        } catch (InterruptedException e) {
            e.printStackTrace();
            PatchStorage.getInstance().saveDownloadConfig(configParams.getUpdateType(), configParams);
            PatchStatistics.getInstance().reportDownloadResult(false);
            // Restores the interrupt flag that get cleared, so the caller can still see the
            // interrupt.
            Thread.currentThread().interrupt();
        }
    }

    public void loadPatches(final DownloadConfigParams configParams, OFixSdkConfig config) {
        // Patches are loaded from the temp directory, which is where SingleDownloadCallable writes
        // the downloaded jar.
        String patchFilePath = configParams.getTempPatchDir();
        AppLogger.info(TAG, "startLoadPatchs :" + patchFilePath);

        File deleteTempFile =
            new File(context.getCacheDir() + File.separator + "robust" + File.separator + "patch_temp.jar");
        if (deleteTempFile.exists()) {
            // If patch_temp.jar already exists under the cache "robust" folder, it is only marked
            // writable here.
            deleteTempFile.setWritable(true);
        }
        // PatchExecutor starts only when the temp directory holds at least one file; otherwise
        // nothing is loaded.
        if (FileUtils.getFileCount(patchFilePath) > 0) {
            PatchExecutor patchExecutor = new PatchExecutor(context,
                new PatchLoadParams(patchFilePath,
                    config.getAuthConfig().getPatchName(), config.getImplClassPackageName()),
                new PatchApplyListener() {
                    @Override
                    public void onPatchApplied(boolean result, Patch patch) {
                        super.onPatchApplied(result, patch);
                        // Only a successful apply reports the event and saves the operation
                        // message under the parameters' key, but handleLoadResult receives the
                        // result either way.
                        if (result) {
                            EventReporter.getInstance()
                                .reportPatchApplied(context, configParams
                                    .getPatchId(), configParams.getSdkKey());
                            PatchStorage.getInstance()
                                .saveOpMsg(configParams.getKey(), configParams.getDataMessage());
                        }
                        taskContext.handleLoadResult(result);
                    }
                });
            patchExecutor.start();
        }
    }

}
