/*
 * Holds a file and an integer code set once in the constructor; toString is the only way they are
 * exposed.
 */
package app.config;

import java.io.File;

public class ConfigResult {
    public ConfigResult(File file, int code) {
        this.file = file;
        this.code = code;
    }

    private File file;
    private int code;

    @Override
    public String toString() {
        return "ConfigResult{" +
                "file=" + file +
                ", code=" + code +
                '}';
    }
}
