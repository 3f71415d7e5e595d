/*
 * Downloads one patch file from a single URL into a directory and checks it against the expected
 * hash type and value. It returns true only when the download yields a non-empty path and the
 * check on the file passes; BasePatchTask runs it on its executor.
 */
package mivavik.task;

import android.text.TextUtils;

import com.oplus.nearx.mivavik.sdk.third.taldalor.data.EncryptInfo;
import com.oplus.nearx.ohotfix.sdk.utils.FileValidateUtils;

import java.io.File;
import java.util.concurrent.Callable;

import download.PatchDownloader;
import logging2.AppLogger;

public class SingleDownloadCallable implements Callable<Boolean> {

    private static final String TAG = "SingleDownloadCallable";
    private String url;
    private String dir;
    private EncryptInfo encryptInfo;
    private String patchDir;
    private String patchName = "patch";

    static {
        AppLogger.register(TAG, "MivaVik");
    }

    /**
     * 调用联网模块，根据下载地址进行补丁包下载
     */
    public SingleDownloadCallable(String url, String dir, String patchDir, EncryptInfo encryptInfo, String patchName) {
        this.url = url;
        this.dir = dir;
        this.patchDir = patchDir;
        this.encryptInfo = encryptInfo;
        this.patchName = patchName;
    }

    // 子线程执行
    @Override
    public Boolean call() {
        AppLogger.info(TAG, "SingleDownloadCallable call start!");
        boolean isSuccess = false;
        // A null or empty name falls back to "patch", so the file checked becomes patch.jar.
        if (TextUtils.isEmpty(patchName)) {
            patchName = "patch";
        }
        String patchPath = PatchDownloader.download(url, this.dir, patchName);
        AppLogger.debug(TAG, " *downloadFileName : " + patchPath);
        // An empty returned path means no download, so false is returned without checking; past
        // this point encryptInfo must be non-null.
        if (!TextUtils.isEmpty(patchPath)) {
            // 补丁包校验
            AppLogger.debug(TAG, "getEncryptType : " + encryptInfo.getEncryptType());
            // The checked path is built from dir and the name, not taken from the returned path; a
            // dir of /data/tmp with name patch gives /data/tmp/patch.jar.
            String patchFilePath = this.dir + File.separator + patchName + ".jar";
            File file = new File(patchFilePath);
            // MD5 is the default: a type other than md5, sha1 or sha256, compared ignoring case,
            // falls back to MD5, while "SHA256" selects SHA256.
            FileValidateUtils.TypeEnum type = FileValidateUtils.TypeEnum.MD5;
            if ("md5".equalsIgnoreCase(encryptInfo.getEncryptType())) {
                type = FileValidateUtils.TypeEnum.MD5;
            } else if ("sha1".equalsIgnoreCase(encryptInfo.getEncryptType())) {
                type = FileValidateUtils.TypeEnum.SHA1;
            } else if ("sha256".equalsIgnoreCase(encryptInfo.getEncryptType())) {
                type = FileValidateUtils.TypeEnum.SHA256;
            }
            if (FileValidateUtils.b(type, encryptInfo.getEncryptValue(), file)) {
                // isSuccess becomes true only when b returns true for the chosen type, the
                // expected value and this file.
                isSuccess = true;
                String patchDirPathFile = this.patchDir + File.separator + patchName + ".jar";
                AppLogger.info(TAG, "patchDirPathFile: " + patchDirPathFile);
            } else {
                AppLogger.error(TAG, "current download patch file verify failure ! ");
            }
        }
        return isSuccess;
    }
}
