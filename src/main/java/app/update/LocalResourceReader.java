/*
 * Reads files from the update engine's current version folder and lets callers switch the UI to
 * local files.
 */
package app.update;

import com.heytap.nearx.dynamicui.RapidManager;

import java.io.File;
import java.io.FileInputStream;

import utils.IoUtils;

public class LocalResourceReader {
    private LocalResourceReader() {

    }

    private static class LocalResourceReaderHolder {
        private static LocalResourceReader instance = new LocalResourceReader();
    }

    public static LocalResourceReader getInstance() {
        return LocalResourceReaderHolder.instance;
    }

    /**
     * Sweeps the base directory first, which also selects the current version, then forces local
     * UI files.
     */
    public void useLocalFiles() {
        RapidUpdateEngine.getInstance().clearUpdateFilesInDir();
        RapidManager.getInstance().setForceUseLocalUIFile(true);
    }


    /**
     * path is appended directly to getBasePath, which ends in a separator, so xml/a.xml resolves
     * inside the current version folder. Returns null if that is not an existing file or if
     * reading throws.
     */
    public byte[] readFile(String path) {
        String executePath = RapidUpdateEngine.getInstance().getBasePath();

        File sourceFile = new File(executePath + path);
        if (!sourceFile.isFile() || !sourceFile.exists()) {
            return null;
        }

        FileInputStream fis = null;
        byte[] buffer = null;

        try {
            fis = new FileInputStream(sourceFile);
            int length = fis.available();
            buffer = new byte[length];
            fis.read(buffer);

        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(fis);
        }

        return buffer;
    }
}
