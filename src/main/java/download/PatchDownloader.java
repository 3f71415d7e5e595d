/*
 * Fetches a patch over HTTP into dir as name.jar and returns the file path, or null for a non-200
 * reply or any exception, which is logged.
 */
package download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import logging2.AppLogger;

/** Downloads a patch to dir/name.jar; gives its path, or null when the download failed. */
public final class PatchDownloader {
    private PatchDownloader() {
    }

    public static String download(String url, String dir, String name) {
        File file = new File(dir, name + ".jar");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 gives null before the file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // Creates dir when it is missing, since FileOutputStream fails on an absent folder.
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            AppLogger.error("PatchDownloader", "download failed: " + e);
            return null;
        } finally {
            // Runs on every exit, including the early null return and exceptions.
            if (conn != null) conn.disconnect();
        }
    }
}
