/*
 * Downloads each patch entry in a list on a one-thread executor and returns true only if every
 * entry downloads. call runs downloadAll, which walks the list in order and stops at the first
 * entry that is null, meets a lost network, or fails. For each entry, tryDownload tries the master
 * URL and then the slave URL, runs a SingleDownloadCallable on the executor and blocks on its
 * result. call shuts the executor down when it returns, so an instance serves one run only.
 */
package mivavik.task;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.nearx.mivavik.sdk.auth.AuthConfig;
import com.oplus.nearx.mivavik.sdk.task.params.DownloadConfigParams;
import com.oplus.nearx.mivavik.sdk.third.taldalor.data.DownloadInfo;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import app.stats.EventReporter;
import network.NetworkUtils;
import logging2.AppLogger;

public class BasePatchTask implements Callable<Boolean>{
    private static final String TAG = "BasePatchTask";
    protected ExecutorService executor;
    protected List<DownloadInfo> downloadList;
    protected String tempPatchDir;
    protected String patchDir;
    protected Context context;
    protected DownloadConfigParams params;
    protected AuthConfig authConfig;

    static {
        AppLogger.register(TAG, "MivaVik");
    }

    /**
     * 基于Task的下载补丁工程
     */
    public BasePatchTask(Context context, DownloadConfigParams params, AuthConfig authConfig) {
        this.context = context;
        this.tempPatchDir = params.getTempPatchDir();
        this.patchDir = params.getPatchDir();
        params.getEncryptInfo();
        this.downloadList = params.getDownloadUrlList();
        this.params = params;
        this.authConfig = authConfig;
        // Each download is queued here while the caller blocks on it, so downloads run one at a
        // time; subclasses share this executor.
        this.executor = Executors.newSingleThreadExecutor();
        AppLogger.debug(TAG, "params : " + this.params.toString());
    }

    @Override
    public Boolean call(){
        try {
            return downloadAll();
        } finally {
            // Shutdown is in finally so the worker thread ends even if downloadAll throws; later
            // execute calls on this executor are rejected.
            executor.shutdown();
        }
    }

    public Boolean downloadAll() {
        boolean isDownloadSuccess = true;
        // A null or empty list returns false, so a task with nothing to download counts as a
        // failure.
        if(downloadList != null && downloadList.size() > 0){
            for(DownloadInfo downloadUrl :downloadList){
                // Connectivity is checked again before each entry; a null entry or a lost network
                // ends the loop with false, and later entries are never tried.
                if(!NetworkUtils.isNetworkConnected(context) || downloadUrl == null){
                    isDownloadSuccess = false;
                    break;
                }
                // Because the loop breaks on false, the value returned after the loop is true only
                // if every entry succeeded; with three entries where the second fails, the result
                // is false and the third is skipped.
                isDownloadSuccess = tryDownload(downloadUrl);
                if(!isDownloadSuccess){
                    break;
                }

            }

            return isDownloadSuccess;
        }else {
            return false;
        }
    }

    private boolean tryDownload(DownloadInfo downloadUrl) {
        // Pass 0 uses the master URL and pass 1 uses the slave URL; the master URL is logged on
        // both passes.
        for(int i = 0; i< 2 ; i++){
            String url = downloadUrl.getMasterUrl();
            AppLogger.warn(TAG, "MasterUrl is:"+url);
            if(i == 1) {
                url = downloadUrl.getSlaveUrl();
                AppLogger.warn(TAG, "SlaveUrl is:"+url);
            }
            // An empty URL skips that pass, so if both URLs are empty the entry fails without
            // reporting a download start.
            if(!TextUtils.isEmpty(url)){
                EventReporter.getInstance().reportPatchDownloadStart(context, params.getPatchId(), params.getSdkKey());
                SingleDownloadCallable downloadCallable =
                    new SingleDownloadCallable(url, tempPatchDir, patchDir,
                        params.getEncryptInfo(), authConfig.getPatchName());
                boolean isDownloadSuccess = false;

                FutureTask<Boolean> ft = new FutureTask<Boolean>(downloadCallable);
                executor.execute(ft);
        /*
          检索此 Future 表示任务的结果，如果结果尚不可用则等待。
         */
                try {
                    isDownloadSuccess = ft.get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A master success returns at once, so the slave URL is never fetched.
                if(isDownloadSuccess){
                    return true;
                }

            }

        }

        return false;
    }
}
