package com.nearme.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * File helpers of the NearMe libraries; each answers false, 0 or null instead of throwing.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /** Makes the folder when missing; true when it exists afterwards. */
    public static boolean checkDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDirectory(String path) {
        return path != null && checkDir(path);
    }

    public static boolean createFile(File file) {
        try {
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Bytes of a file, or of everything under a folder. */
    public static int count(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return (int) Math.min(file.length(), Integer.MAX_VALUE);
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += count(child);
            }
        }
        return (int) Math.min(total, Integer.MAX_VALUE);
    }

    /** Deletes a file or a folder with everything under it. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    /** The file's text (UTF-8), or null when it can't be read. */
    public static StringBuffer readFile(String path) {
        StringBuffer sb = new StringBuffer();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
            return sb;
        } catch (IOException e) {
            return null;
        }
    }

    /** Replaces the file's text (UTF-8). */
    public static boolean writeFile(String path, String text) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
