package com.nearme.common.util;

import java.io.File;

/**
 * Folders of the NearMe libraries under the app's files folder.
 */
public final class PathUtil {
    private PathUtil() {
    }

    private static File dir(String name) {
        File dir = new File(AppContextUtil.getAppContext().getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    public static File getLogDir() {
        return dir("log");
    }

    public static File getStatDir() {
        return dir("stat");
    }
}
