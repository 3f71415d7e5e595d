/*
 * Resolves the dynamic layout folders from the context held by DynamicUiConfig and offers file
 * helpers that report failure as null or false instead of throwing. Md5Utils reads files through
 * readBytes. All streams are closed through IoUtils.closeQuietly.
 */
package utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import dynamicui.core.DynamicUiConfig;

/** Files of the dynamic layouts: their base folder (the app's files/dynamic-ui) and plain file helpers. */
public final class FileUtils {
    private FileUtils() {
    }

    public static String getBaseDir() {
        // Only builds the path; unlike getCachePath it creates no folder.
        return DynamicUiConfig.getContext().getFilesDir().getAbsolutePath() + File.separator + "dynamic-ui";
    }

    /** Cache folder of downloaded images, ending in a separator. */
    public static String getCachePath() {
        File dir = new File(DynamicUiConfig.getContext().getCacheDir(), "dynamic-ui");
        // The result is ignored, because mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Null for a missing or unreadable file. */
    public static byte[] readBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The array is sized from the length at open time. The loop fills it because a single
            // read may return fewer bytes than asked.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // If the file shrinks while being read, the loop stops early and the rest of the
                // array stays zero.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return bytes;
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            // Copies until read returns -1 at end of stream. An existing target is overwritten,
            // not appended to.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    public static boolean deleteFile(File file) {
        // True when the file was already gone or has been deleted; false for null or for a failed
        // delete.
        return file != null && (!file.exists() || file.delete());
    }

    /** Deletes the folder and all it holds. */
    public static void deleteDir(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Subfolders are emptied first, because File.delete removes only empty folders.
                if (f.isDirectory()) {
                    deleteDir(f.getAbsolutePath());
                } else {
                    f.delete();
                }
            }
        }
        // Deleting the folder itself is attempted even if some children failed, and the result is
        // not reported.
        dir.delete();
    }
}
