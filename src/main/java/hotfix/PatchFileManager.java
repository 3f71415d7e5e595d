/*
 * Keeps two storage paths for hotfix patches, the app cache directory and the app files directory,
 * and settles them after a load attempt. init must run first, because it fills both paths and
 * stores the Context that the getters fall back on. handleLoadResult copies cache contents into
 * the files directory after a successful load, clears the cache, and reports the outcome to
 * PatchStatistics.
 */
package hotfix;

import android.content.Context;
import android.text.TextUtils;

import statistics.PatchStatistics;

import ofix.config.OFixSdkConfig;

import logging2.AppLogger;

import app.io.FileUtils;

public class PatchFileManager {

    static {
        AppLogger.registerTag("PatchFileManager", "MivaVik");
    }

    private String patchDir;
    private String tempDir;
    private Context context;

    /**
     * Returns tempDir, which holds the files-directory path; before init the Context is null, so
     * the fallback lookup would throw.
     */
    public String getPatchDir() {
        if (TextUtils.isEmpty(tempDir)) {
            tempDir = context.getFilesDir().getPath();
        }
        AppLogger.debug("PatchFileManager", "patchDir is:" + tempDir);
        return tempDir;
    }

    /**
     * Returns patchDir, which holds the cache-directory path, set the same way as in init.
     */
    public String getTempDir() {
        if (TextUtils.isEmpty(patchDir)) {
            patchDir = context.getCacheDir().getPath();
        }
        AppLogger.debug("PatchFileManager", "tempDir is:" + patchDir);
        return patchDir;
    }

    public void init(Context context, OFixSdkConfig OFixSdkConfig) {
        patchDir = context.getCacheDir().getPath();
        AppLogger.debug("PatchFileManager", "tempDir is:" + patchDir);

        tempDir = context.getFilesDir().getPath();

        AppLogger.debug("PatchFileManager", "patchDir is:" + tempDir);
        this.context = context;
    }

    public void handleLoadResult(boolean success) {
        if (success) {
            // On success the cache is cleared only when copyAllFiles reports true, so a failed
            // copy leaves the cache in place; on failure it is cleared outright, and both outcomes
            // are reported below.
            if (FileUtils.copyAllFiles(patchDir, tempDir)) {
                AppLogger.error("PatchFileManager", "load success,deleteAllFiles:" + patchDir);
                FileUtils.deleteAllFiles(patchDir);
            }
        } else {
            AppLogger.error("PatchFileManager", "reload and deleteAllFiles in tempDir: " + patchDir);
            FileUtils.deleteAllFiles(patchDir);
        }
        PatchStatistics.getInstance().reportLoadResult(success);
    }
}
