/*
 * Receives zipped UI resources from a config callback and installs them as versioned folders under
 * the base directory. onFileReady copies the incoming file to baseDir/<md5>.zip and passes it to
 * applyUpdate. applyUpdate skips the file when its entry CRCs equal the current folder's;
 * otherwise it unzips to baseDir/tmp, checks the CRCs again and renames tmp to <md5>_<version+1>.
 * clearUpdateFilesInDir then keeps only the highest-numbered folder and records it in
 * currentVersion, which every path getter reads under the same lock.
 */
package app.update;

import android.util.ArrayMap;

import cloud.torranor.ConfigFileCallback;
import com.heytap.nearx.dynamicui.RapidManager;
import app.imagecache.PatchStore;
import app.xml.XmlCache;
import dynamicui.core.DynamicUiConfig;
import dynamicui.tracker.DynamicUiTracker;
import engine.DynamicUiEngine;
import utils.FileUtils;
import utils.IoUtils;
import logging.Logger;
import utils.Md5Utils;
import utils.ProcessUtils;
import utils.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RapidUpdateEngine implements ConfigFileCallback, UpdateEngine {

    /**
     * Folder name of the active version, such as ab12_4. It is set only by clearUpdateFilesInDir;
     * until then the path getters put the text null in its place.
     */
    private String currentVersion = null;

    /**
     * Numeric suffix of currentVersion, -1 before any folder is found; the next install is named
     * with this value plus one.
     */
    private int currentVersionNumber = -1;

    private final String baseDir = FileUtils.getBaseDir();


    private DynamicUiTracker stats = DynamicUiTracker.getInstance();


    private RapidUpdateEngine() {

    }

    /**
     * Runs between PatchStore.beginUpdate and endUpdate, with endUpdate in finally so it is
     * reached even when a step throws. The sweep selects the new folder before the patch and XML
     * caches are emptied and forced local UI is turned off.
     */
    private void clearOldCache() {
        try {
            PatchStore.getInstance().beginUpdate();
            clearUpdateFilesInDir();
            RapidManager.getInstance().setForceUseLocalUIFile(false);
            PatchStore.getInstance().clear();
            XmlCache.getInstance().clear();
        } catch (Exception e) {
            Logger.warn("RapidUpdateEngine", "clearOldCache", e);
        } finally {
            PatchStore.getInstance().endUpdate();
        }

    }

    /**
     * True only when the zip's entries and target hold the same file names with equal CRC values.
     * An empty target or a source that is not a file gives false, so a first install with no
     * current files never counts as unchanged.
     */
    private boolean crcMatches(File source, Map<String, Long> target) {
        if (target.isEmpty() || !source.isFile()) {
            return false;
        }

        Map<String, Long> ret = readZipCrcs(source);

        if (ret.size() != target.size()) {
            return false;
        }

        for (String key : ret.keySet()) {
            long v = ret.get(key);
            if (!target.containsKey(key) || (v != target.get(key))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Maps each regular file's name under xmlFile to the CRC32 of its bytes, walking folders
     * breadth first. Files in different folders with the same name share one key, and the last one
     * read wins. Files for which readBytes returns null are left out.
     */
    private Map<String, Long> computeCrcs(File xmlFile) {
        final CRC32 crc32 = new CRC32();

        Map<String, Long> ret = new androidx.collection.ArrayMap<String, Long>(8);
        if (xmlFile == null) {
            return ret;
        }

        if (!xmlFile.exists()) {
            return ret;
        }

        if (!xmlFile.isDirectory()) {
            return ret;
        }

        List<File> queue = new LinkedList<File>();

        // 1. 按广度优先，收集下层的文件夹
        queue.add(xmlFile);

        while (!queue.isEmpty()) {
            File currentFile = queue.remove(0);
            if (!currentFile.exists()) {
                continue;
            }
            File[] subFiles = currentFile.listFiles();
            if (subFiles == null || subFiles.length == 0) {
                continue;
            }
            for (File file : subFiles) {
                if (file.isDirectory()) {
                    queue.add(file);
                    continue;
                }
                byte[] content = FileUtils.readBytes(file);
                if (content == null) {
                    continue;
                }

                // The one CRC32 object is reused, so reset is needed before each file or the value
                // would carry over from earlier files.
                crc32.reset();
                crc32.update(content);
                ret.put(file.getName(), crc32.getValue());
            }
        }

        return ret;
    }

    private static class RapidUpdateEngineHolder {
        private static final RapidUpdateEngine instance = new RapidUpdateEngine();
    }

    public static RapidUpdateEngine getInstance() {
        return RapidUpdateEngine.RapidUpdateEngineHolder.instance;
    }

    /**
     * Returns 0 when installed, 1 when the content equals the current version, 2 when the file is
     * missing, and 3 when unzip, verification or rename fails. Each failure after unzipping
     * deletes the tmp folder.
     */
    private int applyUpdate(final File file) {
        if (null == file || !file.exists()) {
            return 2;
        }

        String unzipDirectoryPath = baseDir + File.separator + "tmp" + File.separator;

        //  1.判断当前文件和接收到的文件是否相同
        boolean md5Same = false;
        File tempFile = new File(getBasePath());
        if (tempFile.exists()) {
            final Map<String, Long> excutePathCrcMap = computeCrcs(tempFile);
            md5Same = crcMatches(file, excutePathCrcMap);
        }
        if (md5Same) {
            Logger.info("RapidUpdateEngine", "onFileReceive: 更新的文件相同，终止更新动作");
            return 1;
        }

        // 2.解压到临时目录
        boolean unzip = ZipUtils.unzip(file.getAbsolutePath(), unzipDirectoryPath);

        Map<String, Object> reportMap = new ArrayMap<>(4);
        reportMap.put("UnzipResult", unzip);
        if (stats.isTrackEnabled()) {
            stats.reportStatEvent("12102", reportMap);
        }

        if (!unzip) {
            // 解压失败
            // 3.清除解压目录
            Logger.info("RapidUpdateEngine", "onFileReceive: 解压失败，清除解压路径");
            FileUtils.deleteDir(unzipDirectoryPath);
            return 3;
        }

        // 4.校验文件
        final Map<String, Long> excutePathCrcMap = computeCrcs(new File(unzipDirectoryPath));
        final boolean check = crcMatches(file, excutePathCrcMap);
        Logger.info("RapidUpdateEngine", "onFileReceive: 解压前后文件校验，校验结果  " + check);
        if (!check) {
            // 校验失败，清除解压目录
            FileUtils.deleteDir(unzipDirectoryPath);
            return 3;
        }

        // 6.成功,复制到MD5_版本目录
        // 云控返回的md5码
        String method_md5 = file.getName().replace(".zip", "");
        // 现有资源目录名中的MD5
        String file_md5 = tempFile.getName().split("_")[0];
        Map<String, Object> fileSystemStatsMap = new ArrayMap<>(4);
        fileSystemStatsMap.put("OldFileVersion", currentVersionNumber);
        fileSystemStatsMap.put("OldFileMD5", file_md5);
        fileSystemStatsMap.put("NewFileMD5", method_md5);
        fileSystemStatsMap.put("NewFileVersion", currentVersionNumber + 1);
        if (stats.isTrackEnabled()) {
            stats.reportStatEvent("12103", fileSystemStatsMap);
        }
        // The folder name is the zip's base name plus the next version number, so ff00.zip with
        // currentVersionNumber 4 becomes ff00_5. The later sweep picks it because its number is
        // the largest.
        File newDirectory = new File(baseDir + File.separator + method_md5 + "_" + (currentVersionNumber + 1) + File.separator);
        if (!newDirectory.exists()){
            newDirectory.mkdirs();
        }
        boolean renamed;
        synchronized (this) {
             renamed = new File(unzipDirectoryPath).renameTo(newDirectory);
        }
        if (!renamed) {
            FileUtils.deleteDir(unzipDirectoryPath);
            return 3;
        }

        // The sweep inside clearOldCache also deletes the copied zip and the old version folder,
        // because the zip's name has no underscore.
        clearOldCache();

        // 7.更新侦听
        PatchListener listener = RapidManager.getInstance().getDynamicuiInfo().getListener();
        if (listener != null) {
            listener.onFileUpdated(true);
        }
        return 0;
    }

    /**
     * Maps each non-directory entry's base name to its stored CRC. If opening or reading the zip
     * throws, the exception is logged and reported, and the entries read so far are returned,
     * possibly none.
     */
    private Map<String, Long> readZipCrcs(File file) {
        Map<String, Long> ret = new androidx.collection.ArrayMap<String, Long>(8);

        ZipFile zipFile = null;

        try {
            zipFile = new ZipFile(file);

            Enumeration entries = zipFile.entries();
            ZipEntry zipEntry;

            while (entries.hasMoreElements()) {
                zipEntry = (ZipEntry) entries.nextElement();
                if (zipEntry.isDirectory()) {
                    continue;
                }
                String md5FileName = zipEntry.getName();
                // 如果文件名称有层级，则剔除层级，重新赋予名称
                if (md5FileName.contains(File.separator)) {
                    String[] split = md5FileName.split(File.separator);
                    md5FileName = split[split.length - 1];
                }
                ret.put(md5FileName, zipEntry.getCrc());
            }

        } catch (Exception e) {
            Logger.error("Crash", "crash is : ", e);
            if (stats.isTrackEnabled()) {
                stats.reportException(e);
            }
        } finally {
            IoUtils.closeQuietly(zipFile);
        }

        return ret;
    }


    /**
     * An existing file with the same token is deleted before copying, so the copy does not land on
     * an older file.
     */
    private File copyToCache(final File file, final String token) {
        String newTokenPath = FileUtils.getBaseDir() + File.separator + token + ".zip";
        File newTokenFile = new File(newTokenPath);
        if (newTokenFile.exists()) {
            newTokenFile.delete();
        }

        FileUtils.copyFile(file, newTokenFile);

        return newTokenFile;
    }

    @Override
    public synchronized String getXmlPath() {
        return baseDir + File.separator + currentVersion + File.separator + "xml" + File.separator;
    }

    @Override
    public synchronized String getImagePath() {
        return baseDir + File.separator + currentVersion + File.separator + "image" + File.separator;
    }

    @Override
    public synchronized String getBasePath() {
        return baseDir + File.separator + currentVersion + File.separator;
    }

    /**
     * The sweep runs first so that currentVersion is set before the config source can deliver a
     * file. Any exception is only reported (when tracking is on) and is not rethrown.
     */
    @Override
    public void initEngine() {
        try {
            Logger.info("RapidUpdateEngine", "initEngine: 更新引擎初始化");
            // 清除无用文件
            clearUpdateFilesInDir();
            DynamicUiEngine.getInstance().reset();
            // 设置云控回调
            RapidManager.getInstance().getConfigSource().setCallback(this);
            // 执行下发云控
            RapidManager.getInstance().getConfigSource().refresh();
        } catch (Exception e) {
            try {
                androidx.collection.ArrayMap<String, String> appjam = new androidx.collection.ArrayMap<String, String>();
                appjam.put("CloudFileCrash", Logger.getStackTraceString(e));
                if (stats.isTrackEnabled()) {
                    stats.onEvent(DynamicUiConfig.getContext(), 20246, "10010", "10011", appjam);
                }
            } catch (Exception e1) {
            }
        }
    }

    @Override
    public synchronized String getLuaPath() {
        return baseDir + File.separator + currentVersion + File.separator + "lua" + File.separator;
    }

    @Override
    public synchronized String getLocalizePath() {
        return baseDir + File.separator + currentVersion + File.separator + "localize" + File.separator;
    }

    // 对云控下发的配置文件，保存到本地
    @Override
    public boolean onFileReady(File file) {
        // Returns true only when applyUpdate installed the file (result 0). An unchanged file
        // (result 1) is neither installed nor reported, and any Throwable is reported and gives
        // false.
        int alreadySync = -1;
        try {
            String fileName = file.getName();

            Logger.info("RapidUpdateEngine", "云控文件接口回调 文件名称：" + fileName);
            // 对文件做的md5
            String token = Md5Utils.getFileMd5(file);
            // 复制文件到 baseDir + File.separator + token + ".zip"
            File methodFile = copyToCache(file, token);

            alreadySync = applyUpdate(methodFile);

            Logger.info("RapidUpdateEngine", "云控文件更新结果：" + alreadySync);
            if (alreadySync != 1) {
                Map<String, Object> reportMap = new ArrayMap<String, Object>(8);
                reportMap.put("CloudFileMD5", token);
                reportMap.put("CloudFileName", fileName);
                reportMap.put("CloudFileSize", file.length());
                if (stats.isTrackEnabled()) {
                    stats.reportStatEvent("12101", reportMap);
                }
            }

        } catch (Throwable e) {
            try {
                androidx.collection.ArrayMap<String, String> appjam = new androidx.collection.ArrayMap<String, String>();
                appjam.put("CloudFileCrash", Logger.getStackTraceString(e));
                if (stats.isTrackEnabled()) {
                    stats.onEvent(DynamicUiConfig.getContext(), 20246, "10010", "10011", appjam);
                }
            } catch (Exception e1) {
            }

            return false;
        }

        return alreadySync == 0;
    }

    /**
     * 清除 baseDir 目录下的无用文件
     */
    synchronized void clearUpdateFilesInDir() {
        // 设置全局变量，当前使用的版本文件的文件夹的名称
        boolean mainProcess = ProcessUtils.isMainProcess(RapidManager.getInstance().getDynamicuiInfo().getContext());
        Logger.info("RapidUpdateEngine", "clearUpdateFilesInDir: 当前是否是主进程 " + mainProcess);
        // Only the main process changes currentVersion or deletes files; other processes return
        // here and keep their current paths.
        if (!mainProcess) {
            return;
        }
        File file = new File(baseDir);
        // 获得 baseDir 目录下的所有file对象
        File[] files = file.listFiles();
        File newVersionFile = null;
        ArrayList<File> rmFileList = new ArrayList<File>();
        // Example: entries abc_3, ff00_5, ff00.zip and tmp leave currentVersion ff00_5 with number
        // 5 and delete the other three. With equal numbers the later-listed folder wins, because
        // the test is >=.
        int maxVersion = -1;
        // 遍历 baseDir 下所有文件
        for (File sourceFile : files) {
            String fileName = sourceFile.getName();
            if (!fileName.contains("_")) {
                rmFileList.add(sourceFile);
                continue;
            }
            // The text after the first underscore must parse as an int; otherwise parseInt throws
            // and the exception ends the sweep.
            int ver = Integer.parseInt(fileName.split("_")[1]);
            if (ver >= maxVersion) {
                // 如果出现多个版本文件夹，筛选出最新的文件夹，记为 currentVersion
                currentVersionNumber = ver;
                currentVersion = fileName;
                newVersionFile = sourceFile;
                maxVersion = ver;
            }
            rmFileList.add(sourceFile);
        }
        // Every entry was added to rmFileList, so removing the winner here is what keeps it from
        // deletion.
        rmFileList.remove(newVersionFile);

        for (File sourceFile : rmFileList) {
            FileUtils.deleteFile(sourceFile);
        }
    }
}
