/*
 * Reads /proc/cpuinfo into a key-to-value map. readCpuInfo opens the file and hands the stream to
 * parseStream with splitKeyValue as the line parser. parseStream reads the stream line by line as
 * UTF-8, keeps each non-null pair the parser returns, and closes the reader at the end. Failures
 * are logged through EnvLog rather than thrown.
 */
package env.check;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取cpu信息
 */
public class CpuInfoReader {

    /**
     * Callback that turns one text line into a key and value, or returns null so that the line is
     * skipped.
     */
    public interface LineParser {
        Pair<String, String> parseLine(String line);
    }

    public static Map<String, String> readCpuInfo() {
        String path = "/proc/cpuinfo";
        try {
            InputStream is = new FileInputStream(path);
            return CpuInfoReader.parseStream(
                    is,
                    CpuInfoReader::splitKeyValue
            );
        } catch (IOException e) {
            EnvLog.logError(e.toString());
            // Null comes only from a failure to open the file; read errors inside parseStream
            // still yield a map, possibly a partial one.
            return null;
        }
    }

    private static
    Pair<String, String> splitKeyValue(String line) {
        // A limit of 2 splits on the first colon only, so "flags : a:b" gives key "flags" and
        // value "a:b". Lines without a colon, such as blank lines, return null and are skipped.
        String[] keyValues = line.split(":", 2);
        if (keyValues.length < 2) {
            return null;
        }
        return new Pair<>(keyValues[0].trim(), keyValues[1].trim());
    }

    public static Map<String, String> parseStream(
            InputStream is, LineParser parser) {
        HashMap<String, String> values = new HashMap<>();
        BufferedReader  reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(is, StandardCharsets.UTF_8));
            String line = "";
            while ((line = reader.readLine()) != null) {
                Pair<String, String> pair = parser.parseLine(line);
                if (pair != null) {
                    // A repeated key overwrites the earlier value, so when a field appears once
                    // per core the last core's value is kept.
                    values.put(pair.first, pair.second);
                }
            }
        } catch (Exception e) {
            EnvLog.logError(e.toString());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                EnvLog.logError(e.toString());
            }
        }
        // After a read error the map holds the pairs parsed before the failure.
        return values;
    }
}
