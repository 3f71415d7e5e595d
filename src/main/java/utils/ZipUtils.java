/*
 * Extracts every entry of a zip file into a folder, creating the folders it needs, and reports the
 * outcome as a boolean.
 */
package utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Unpacking the dynamic layout packages. */
public final class ZipUtils {
    private ZipUtils() {
    }

    /** False when the package can't be read or an entry would land outside the folder. */
    public static boolean unzip(String zipPath, String toDir) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            File root = new File(toDir);
            root.mkdirs();
            // The canonical root ends in a separator, so a sibling path such as /data/ui2 fails
            // the prefix test for /data/ui.
            String rootPath = root.getCanonicalPath() + File.separator;
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File out = new File(root, entry.getName());
                // An entry such as ../x resolves outside the root and stops extraction with false.
                // Files already written stay on disk.
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created for each file, since an entry for a file may come
                // before the entry for its folder.
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream os = null;
                try {
                    // A file already at this path is overwritten.
                    os = new FileOutputStream(out);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    IoUtils.closeQuietly(in);
                    IoUtils.closeQuietly(os);
                }
            }
            return true;
        } catch (Exception e) {
            // Any exception, from opening the archive to a failed write, yields false, possibly
            // after partial extraction.
            return false;
        } finally {
            IoUtils.closeQuietly(zip);
        }
    }
}
