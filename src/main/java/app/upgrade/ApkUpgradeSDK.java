/*
 * Downloads and installs a single-APK upgrade, keeping one ApkDownloadTask per package name.
 * startDownload checks free space, reuses an unfinished task for the package or creates one with
 * the shared listener list, and runs it on AsyncTask's thread pool. cancel and cancelAll stop,
 * release and forget tasks. install rebuilds the same file path from package name and md5. init
 * must run first, since it creates the task map.
 */
package app.upgrade;

import android.content.Context;
import android.os.AsyncTask;

import com.heytap.upgrade.DownloadListener;
import com.heytap.upgrade.DownloadParam;
import com.heytap.upgrade.InitParam;
import com.heytap.upgrade.InstallParam;
import com.heytap.upgrade.UpgradeSDK;
import com.heytap.upgrade.model.UpgradeInfo;

import java.io.File;
import java.util.HashMap;

import task.ApkDownloadTask;

import util.DownloadPathUtils;
import util.FileUtils;
import util.ParamChecker;

public class ApkUpgradeSDK extends BaseUpgradeSDK {

    private HashMap<String, ApkDownloadTask> apkTasks;

    @Override
    public boolean isDownloading(String packageName) {
        ApkDownloadTask task = apkTasks.get(packageName);
        return task != null && task.isRunning();
    }

    @Override
    public boolean startDownload(DownloadParam downloadParam) {
        String rootPath = UpgradeSDK.instance.getInitParam().getDownloadDir().getAbsolutePath();
        String productName = downloadParam.getPackageName();
        String md5 = downloadParam.getUpgradeInfo().getMd5();
        File destFile = new File(DownloadPathUtils.getFilePath(rootPath, productName, md5));
        // Only the missing bytes are required: a 10,000,000-byte APK with 4,000,000 already on
        // disk needs 6,000,000. File.length() is 0 for an absent file.
        long neededSpace = downloadParam.getUpgradeInfo().getApkFileSize() - destFile.length();
        if (!FileUtils.hasEnoughSpace(neededSpace)) {
            DownloadListener listener = downloadParam.getDownloadListener();
            if (listener != null) {
                listener.onDownloadFail(20016);
            }
            return false;
        }
        ApkDownloadTask taskTmp = apkTasks.get(productName);
        // A finished task is replaced, because an AsyncTask can run only once.
        if (taskTmp == null || taskTmp.isFinished()) {
            taskTmp = new ApkDownloadTask(downloadParam, listeners);
            apkTasks.put(productName, taskTmp);
        }
        // executeOnExecutor throws unless the task is pending, so a task that is already running
        // is left alone and still counts as success.
        if (taskTmp.isPending()) {
            taskTmp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return true;
    }

    @Override
    public void install(InstallParam installParam) {
        ParamChecker.checkNotNull(installParam, "install param cannot be null");
        String rootPath = UpgradeSDK.instance.getInitParam().getDownloadDir().getAbsolutePath();
        UpgradeInfo upgradeInfo = installParam.getUpgradeInfo();
        ParamChecker.checkNotNull(upgradeInfo, "upgradeInfo cannot be null");
        // Uses the same path as startDownload, so install finds the file that was downloaded.
        File destFile = new File(DownloadPathUtils.getFilePath(rootPath, installParam.getPackageName(), upgradeInfo.getMd5()));
        FileUtils.installApk(context, destFile);
    }

    @Override
    public void cancelAll() {
        for (ApkDownloadTask task : apkTasks.values()) {
            if (task != null) {
                task.cancel(true);
                task.release();
            }
        }
        apkTasks.clear();
    }

    @Override
    public void cancel(String packageName) {
        ApkDownloadTask task = apkTasks.get(packageName);
        if (task != null) {
            task.cancel(true);
            task.release();
        }
        apkTasks.remove(packageName);
    }

    @Override
    public void init(Context context, InitParam initParam) {
        super.init(context, initParam);
        apkTasks = new HashMap<>();
    }
}
