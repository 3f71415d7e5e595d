/*
 * Downloads and installs an upgrade split into several APK files, keeping one BundleDownloadTask
 * per package name. startDownload sums the bytes still missing across the split files and fails
 * with code 20016 when space is short. Otherwise it starts the package's stored task unless that
 * task is running, or creates a new one with the shared listeners. install, on API 21 and later,
 * passes the package and upgrade info to InstallHelper together with a main-looper Handler. That
 * Handler turns its messages into success, pending or failure calls on the request's
 * UpgradeResultCallback. init must run first, since it creates the task map.
 */
package app.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.heytap.upgrade.DownloadListener;
import com.heytap.upgrade.DownloadParam;
import com.heytap.upgrade.InitParam;
import com.heytap.upgrade.InstallParam;
import com.heytap.upgrade.UpgradeSDK;
import com.heytap.upgrade.exception.UpgradeException;
import com.heytap.upgrade.model.SplitFileInfoDto;
import com.heytap.upgrade.model.UpgradeInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import api.UpgradeResultCallback;

import report.ErrorReporter;

import task.BundleDownloadTask;

import util.DownloadPathUtils;
import util.FileUtils;
import util.InstallHelper;
import util.ParamChecker;
import util.UpgradeLog;

public class BundleUpgradeSDK extends BaseUpgradeSDK {

    private HashMap<String, BundleDownloadTask> bundleTasks;

    /**
     * 区分是否有bundle在下载
     */
    @Override
    public boolean isDownloading(String pname) {
        BundleDownloadTask task = bundleTasks.get(pname);
        return task != null && task.isRunning();
    }

    @Override
    public boolean startDownload(final DownloadParam downloadParam) {
        String tag = "upgrade_BundleUpgradeSDKInner";
        ParamChecker.checkNotNull(downloadParam, "downloadParam cannot be null");
        ParamChecker.checkNotNull(downloadParam.getUpgradeInfo(), "upgradeInfo cannot be null");
        ParamChecker.checkNotNull(downloadParam.getUpgradeInfo().getSplitFileList(), "splitFileList cannot be null");
        String rootPath = UpgradeSDK.instance.getInitParam().getDownloadDir().getAbsolutePath();
        String productName = downloadParam.getPackageName();
        List<SplitFileInfoDto> tmpList = downloadParam.getUpgradeInfo().getSplitFileList();
        long neededSpace = 0;
        // Each split file is stored under its md5. Example: splits of 5,000,000 and 3,000,000
        // bytes, with 2,000,000 of the first already on disk, need 6,000,000.
        for (SplitFileInfoDto splitFileInfoDto : tmpList) {
            String fileName = splitFileInfoDto.getMd5();
            neededSpace += splitFileInfoDto.getSize();
            String destFilePath = DownloadPathUtils.getFilePath(rootPath, productName, fileName);
            File destFile = new File(destFilePath);
            if (destFile.exists()) {
                neededSpace -= destFile.length();
            }
        }
        // As on the single-APK path, a shortfall is reported to the request's own listener with
        // 20016 and nothing starts.
        if (!FileUtils.hasEnoughSpace(neededSpace)) {
            DownloadListener listener = downloadParam.getDownloadListener();
            if (listener != null) {
                listener.onDownloadFail(20016);
            }
            return false;
        }
        try {
            BundleDownloadTask taskTmp = bundleTasks.get(downloadParam.getPackageName());
            // A running task counts as success and is not restarted. A stored task that isn't
            // running is started again as the same object rather than recreated.
            if (taskTmp != null) {
                if (taskTmp.isRunning()) {
                    UpgradeLog.log("download task for " + productName + " is running");
                    return true;
                }
            } else {
                taskTmp = BundleDownloadTask.create(downloadParam, listeners);
            }
            taskTmp.start();
            // The map is updated only after start() returns. If create or start throws, the catch
            // reports the message and nothing new is stored.
            bundleTasks.put(downloadParam.getPackageName(), taskTmp);
            return true;
        } catch (Exception e) {
            ErrorReporter.report(tag, "startDownload failed : " + e.getMessage());
            return false;
        }
    }

    @Override
    public void install(InstallParam installParam) {
        // Below API 21 the request is only logged and the callback is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            installBundle(installParam.getPackageName(), installParam.getUpgradeInfo(), installParam.getResultCallback());
        } else {
            UpgradeLog.log("upgrade_BundleUpgradeSDKInner",
                    "there must be a mistake, not support bundle install");
        }
    }

    @Override
    public void cancelAll() {
        for (BundleDownloadTask task : bundleTasks.values()) {
            if (task != null) {
                task.cancel();
            }
        }
        bundleTasks.clear();
    }

    @Override
    public void cancel(String packageName) {
        BundleDownloadTask task = bundleTasks.get(packageName);
        // The task stays in the map, so a later startDownload for this package reuses it.
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void init(Context context, final InitParam upgradeParam) {
        super.init(context, upgradeParam);
        bundleTasks = new HashMap<>();
    }

    /**
     * 安装bundle 包
     *
     * @param upgradeInfo  升级信息
     * @param installLis   安装结果回调监听
     */
    private void installBundle(final String productName,final UpgradeInfo upgradeInfo,
            final UpgradeResultCallback installLis) {
        UpgradeLog.log("upgrade_BundleUpgradeSDKInner", "installBundlePackage(),upgradeInfo=" + upgradeInfo);
        // With no upgrade info or no split files, nothing is installed and the callback is not
        // called.
        if (upgradeInfo == null || upgradeInfo.getSplitFileList() == null
                || upgradeInfo.getSplitFileList().isEmpty()) {
            UpgradeLog.log("BaseSDKInner#installBundlePackage: apksPathList is null");
            return;
        }
        // A new Handler is made for each install and bound to the main looper, so every result it
        // handles reaches installLis on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Code 0 means success and -2 means pending. Codes -1 and -4 to -7 map to
                    // UpgradeException 30001 to 30005. Example: a what of -3 matches no case and
                    // falls to default, giving 30006.
                    case 0:
                        UpgradeLog.log("upgrade_BundleUpgradeSDKInner", "install success");
                        installLis.onSuccess();
                        break;
                    case -1:
                        UpgradeLog.log("upgrade_BundleUpgradeSDKInner", "install failed, reason: wrong md5");
                        installLis.onFailure(new UpgradeException(30001, "the md5 of the apk is not expected"));
                        break;
                    case -4:
                        UpgradeLog.log("upgrade_BundleUpgradeSDKInner", "install failed, reason: install session is null");
                        installLis.onFailure(new UpgradeException(30002, "install session is null"));
                        break;
                    case -5:
                        UpgradeLog.log("upgrade_BundleUpgradeSDKInner", "install failed, reason: install session is out of id");
                        installLis.onFailure(new UpgradeException(30003, "install session is out of id"));
                        break;
                    case -6:
                        UpgradeLog.log("upgrade_BundleUpgradeSDKInner", "install failed, reason: io exception occurred");
                        installLis.onFailure(new UpgradeException(30004, "io exception occurred"));
                        break;
                    case -7:
                        UpgradeLog.log("upgrade_BundleUpgradeSDKInner", "install failed, reason: upgrade info missing");
                        installLis.onFailure(new UpgradeException(30005, "upgrade info missing"));
                        break;
                    // Listing default before case -2 does not matter: default is taken only when
                    // no case matches, and each branch ends with break.
                    default:
                        UpgradeLog.log("upgrade_BundleUpgradeSDKInner", "install failed, reason: unknown");
                        installLis.onFailure(new UpgradeException(30006, "unknown exception"));
                        break;
                    case -2:
                        UpgradeLog.log("upgrade_BundleUpgradeSDKInner", "install pending, waiting user action");
                        // For pending, msg.obj carries the Intent the user has to act on.
                        Intent intent = (Intent) msg.obj;
                        installLis.onPending(intent);
                        break;
                }
            }
        };
        InstallHelper.install(productName, mainHandler, upgradeInfo);
    }

}
