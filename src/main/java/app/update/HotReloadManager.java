/*
 * Chooses which UpdateEngine the app uses and applies patch directories to the image patch store.
 * loadEngine tries an engine class loaded by reflection and falls back to the RapidUpdateEngine
 * singleton. getEngine calls loadEngine(false) under a lock when no engine is set yet, so the
 * fallback is used unless loadEngine(true) ran first. applyFromDir walks a directory through
 * collectFiles and passes the file names and bytes to PatchStore.updateFiles.
 */
package app.update;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.imagecache.PatchStore;
import utils.FileUtils;
import logging.Logger;

public class HotReloadManager {
    private UpdateEngine engine;

    /**
     * Set under the instance lock and cleared in applyFromDir's finally block, so a second caller
     * during an apply logs and returns.
     */
    private volatile boolean updating = false;

    private HotReloadManager() {

    }

    /**
     * The instance is created when getInstance first touches this holder class.
     */
    private static final class HotReloadManagerHolder {
        private static final HotReloadManager instance = new HotReloadManager();
    }

    public static HotReloadManager getInstance() {
        return HotReloadManagerHolder.instance;
    }

    /**
     * Returns one entry per regular file anywhere under dirFile, holding only the file's name (not
     * its relative path) and its bytes. For a/x.png and a/b/y.png the entries are named x.png and
     * y.png. A null, missing or non-directory argument gives an empty list.
     */
    private ArrayList<PatchStore.FileEntry> collectFiles(File dirFile) {
        ArrayList<PatchStore.FileEntry> ret = new ArrayList<PatchStore.FileEntry>();

        if (dirFile == null) {
            return ret;
        }

        if (!dirFile.exists()) {
            return ret;
        }

        if (!dirFile.isDirectory()) {
            return ret;
        }

        List<File> queue = new LinkedList<File>();

        // 1. 按广度优先，收集下层的文件夹
        queue.add(dirFile);

        while (!queue.isEmpty()) {
            // remove(0) takes from the head while subfolders are appended at the tail, which gives
            // breadth-first order.
            File currentFolder = queue.remove(0);
            if (!currentFolder.exists()) {
                continue;
            }
            File[] folderFiles = currentFolder.listFiles();

            // 1.1 空的文件夹，略过
            if (folderFiles == null || folderFiles.length == 0) {
                continue;
            }

            for (File file : folderFiles) {
                // 1.1.1 文件夹，入队列
                if (file.isDirectory()) {
                    queue.add(file);
                    continue;
                }

                // 1.1.2 文件，记录文件名和内容
                final PatchStore.FileEntry fileEntry = new PatchStore.FileEntry();
                fileEntry.content = FileUtils.readBytes(file);
                fileEntry.name = file.getName();

                ret.add(fileEntry);
            }
        }

        return ret;
    }

    public void loadEngine(boolean enableDynamicReload) {
        UpdateEngine tmpEngine = null;

        // 热加载模块总是尝试加载，仅在启用动态加载时使用
        try {
            Class<?> hotReloadClazz = Class.forName("com.heytap.nearx.dynamic.reload.HotReloadUpdateEngine");
            Method getInstanceMethod = hotReloadClazz.getDeclaredMethod("getInstance");
            // invoke(null) assumes getInstance is static; any failure to find, call or cast it
            // lands in the catch and leaves tmpEngine null.
            tmpEngine = (UpdateEngine) getInstanceMethod.invoke(null);
        } catch (Throwable e) {
            tmpEngine = null;
        }

        if (!enableDynamicReload || tmpEngine == null) {
            tmpEngine = RapidUpdateEngine.getInstance();
        }

        this.engine = tmpEngine;
    }

    public UpdateEngine getEngine() {
        if (this.engine == null) {
            synchronized (this) {
                if (this.engine == null) {
                    loadEngine(false);
                }
            }
        }
        return this.engine;
    }

    public void applyFromDir(final String path) {
        synchronized (this) {
            if (updating) {
                Logger.info("RAPID_ENGINE_NORMAL", "已在更新中，返回");
                return;
            }
            updating = true;
        }

        try {
            File dir = new File(path);
            if (!dir.isDirectory() || !dir.exists()) {
                updating = false;
                return;
            }

            ArrayList<PatchStore.FileEntry> fileList = collectFiles(dir);
            PatchStore.getInstance().updateFiles(fileList);
        } catch (Throwable e) {
            Logger.info("RAPID_ENGINE_NORMAL", "应用补丁失败: " + e);
        } finally {
            updating = false;
        }


    }
}
