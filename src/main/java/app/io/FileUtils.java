/*
 * Static helpers for single-level file work on string paths: listing, copying, deleting and
 * counting the entries directly inside a directory. copyAllFiles lists the source through
 * listFilesIn and passes each entry to copyFile, which calls deleteFile on an existing target
 * before writing. copyAllFiles and deleteAllFiles do not descend into subdirectories. The copy and
 * delete methods report failure as false or a log line rather than throwing IOException.
 */
package app.io;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * The result says only whether the source listed any entries. The return values of copyFile
     * are not collected, and directory entries reach copyFile, which turns them down.
     */
    public static boolean copyAllFiles(String srcPath, String destDir) {
        Log.d("FileUtils", "copyAllsFile src Path : " + srcPath + " destDir : " + destDir);
        File[] files = listFilesIn(srcPath);
        if (files == null || files.length == 0) {
            Log.d("FileUtils", "\u6ca1\u6709\u6587\u4ef6\u5217\u8868");
            return false;
        }
        for (int i = 0; i < files.length; i++) {
            // The source path is rebuilt from srcPath and the entry name, so srcPath "/a" and
            // entry "x.db" give "/a/x.db".
            copyFile(srcPath + File.separator + files[i].getName(), destDir);
        }
        return true;
    }

    /**
     * Copies one regular file into destDir under the same name. Returns false if the source is
     * missing or is a directory, if the target path equals the source path, or on any IOException.
     */
    public static boolean copyFile(String srcFilePath, String destDir) {
        File file = new File(srcFilePath);
        Log.d("FileUtils", "copyFile srcFile name \uff1a" + file.getName());
        if (file.exists() && !file.isDirectory()) {
            String name = file.getName();
            String destFilePath = destDir + File.separator + name;
            // This is a plain string comparison. For srcFilePath "/a/f" and destDir "/a" the
            // target is also "/a/f", so the copy is refused before the output stream could
            // truncate the source.
            if (destFilePath.equals(srcFilePath)) {
                Log.i("FileUtils", "copyFile\uff1a dest should not be the same with dest source destination");
                return false;
            }
            File destFile = new File(destFilePath);
            if (destFile.exists() && destFile.isFile()) {
                deleteFile(destFilePath, name);
            }
            // mkdirs also creates missing parents, and an existing directory is left as it is.
            new File(destDir).mkdirs();
            try (FileInputStream fileInputStream = new FileInputStream(srcFilePath);
                 FileOutputStream fileOutputStream = new FileOutputStream(destFile)) {
                // Copies in chunks of 1024 bytes. read returns -1 only at end of stream, and each
                // write uses the count actually read, so a short last chunk is not padded.
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read != -1) {
                        fileOutputStream.write(buffer, 0, read);
                    } else {
                        // try-with-resources closes both streams again after this, which has no
                        // effect on streams that are already closed.
                        fileInputStream.close();
                        fileOutputStream.close();
                        return true;
                    }
                }
            } catch (IOException e) {
                // A failure to open, read or write ends up here, and the method falls through to
                // return false. A partly written target may remain.
                e.printStackTrace();
            }
            return false;
        } else {
            Log.d("FileUtils", "copyFile:source file is not exist !");
            return false;
        }
    }

    /**
     * Deletes the regular files directly inside dirPath and leaves subdirectories alone. Returns
     * false for a missing or empty directory. It stops at the first file it cannot delete, so
     * files handled before that one are already gone.
     */
    public static boolean deleteAllFiles(String dirPath) {
        File[] files = listFilesIn(dirPath);
        if (files == null || files.length == 0) {
            return false;
        }
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isDirectory() && !files[i].delete()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A missing file gives false, the same result as a delete that failed.
     */
    public static boolean deleteFile(String dirPath, String fileName) {
        File file = new File(dirPath + File.separator + fileName);
        return file.exists() && file.delete();
    }

    /**
     * Counts every entry, files and subdirectories alike. listFiles returns null when dirPath
     * cannot be listed, and reading length then throws NullPointerException.
     */
    public static int getFileCount(String dirPath) {
        return new File(dirPath).listFiles().length;
    }

    /**
     * Returns true at the first entry whose name contains both ".jar" and keyword anywhere, so
     * "a.jar.bak" with keyword "a" matches. Null or empty arguments and directories that cannot be
     * listed give false.
     */
    public static boolean hasJarContaining(String dirPath, String keyword) {
        File[] listFiles;
        if (!TextUtils.isEmpty(dirPath) && !TextUtils.isEmpty(keyword) && (listFiles = new File(dirPath).listFiles()) != null && listFiles.length > 0) {
            for (int i = 0; i < listFiles.length; i++) {
                String name = listFiles[i].getName();
                if (!TextUtils.isEmpty(name) && name.contains(".jar") && name.contains(keyword)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns null both when dirPath is not a directory and when listing fails. Callers treat null
     * the same as an empty array.
     */
    public static File[] listFilesIn(String dirPath) {
        File file = new File(dirPath);
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                return listFiles;
            }
            return null;
        }
        return null;
    }

    /**
     * The result of mkdirs is not checked. A path that already exists as a plain file is left
     * untouched.
     */
    public static void createDirectory(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
