/*
 * Runs a command through a fresh sh process and returns its standard output as text. execShell
 * writes the command and a newline to the shell's stdin, closes stdin, waits for the process, then
 * reads its buffered output. getAppName uses execShell to read /proc/self/cgroup and turns the uid
 * found there into a name of the form u0_aN. The singleton returned by getInstance holds no state.
 */
package env.check;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * 执行输出shell命令的工具
 */
public class ShellExecutor {

    /**
     * Holder idiom: the JVM creates INSTANCE on first access through getInstance, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final ShellExecutor INSTANCE = new ShellExecutor();
    }

    public static final ShellExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ShellExecutor() {
    }

    private static String readStream(BufferedInputStream is) {
        if (is == null) {
            return "";
        }
        int BUF_SIZE = 512;
        byte[] buffer = new byte[BUF_SIZE];
        StringBuilder builder = new StringBuilder();
        try {
            int count;
            // Reading continues while each read fills the whole 512-byte buffer; a shorter read
            // ends the loop. Each chunk is decoded with the platform default charset.
            do {
                count = is.read(buffer);
                if (count > 0) {
                    builder.append(new String(buffer, 0, count));
                }
            } while (count >= BUF_SIZE);
        } catch (Exception e) {
            EnvLog.logError(e.toString());
        }
        return builder.toString();
    }

    public static String getAppName() {
        String appName = null;
        try {
            String cpuInfo = getInstance().execShell("cat /proc/self/cgroup");
            if (cpuInfo == null || cpuInfo.length() == 0) {
                return null;
            }

            int uid_str_len = "uid_".length();
            // The last "uid" and the last "/pid" bound the number; for example, text ending
            // ".../uid_10123/pid_456" yields "10123".
            int last_index_uid = cpuInfo.lastIndexOf("uid");
            int last_index_pid = cpuInfo.lastIndexOf("/pid");

            if (last_index_uid < 0) {
                return null;
            }

            // Without a "/pid" the number runs to the end of the text, and newlines are then
            // stripped.
            if (last_index_pid <= 0) {
                last_index_pid = cpuInfo.length();
            }

            String uid_str = cpuInfo.substring(
                    last_index_uid + uid_str_len, last_index_pid
            ).replaceAll("\n", "");
            if (!isDigits(uid_str)) {
                return null;
            }

            int uid = Integer.valueOf(uid_str);
            // Subtracts 10000 from the uid, so uid 10123 becomes "u0_a123".
            appName = String.format("u0_a%d", uid - 10000);
            return appName;
        } catch (Exception e) {
            EnvLog.logError(e.toString());
            return null;
        }
    }

    private static boolean isDigits(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); ++i) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public String execShell(String cmd) {
        Process process = null;
        BufferedOutputStream os = null;
        BufferedInputStream ins = null;
        try {
            process = Runtime.getRuntime().exec("sh");
            os = new BufferedOutputStream(process.getOutputStream());

            ins = new BufferedInputStream(process.getInputStream());
            os.write(cmd.getBytes());
            os.write('\n');
            os.flush();
            // Closing stdin ends the shell's input, so sh exits after the single command and
            // waitFor can return.
            os.close();
            process.waitFor();
            return readStream(ins);
        } catch (Exception e) {
            EnvLog.logError(e.toString());
            // Restores the interrupt flag, which was cleared when InterruptedException was thrown.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                EnvLog.logError(e.toString());
            }
            try {
                if (ins != null) {
                    ins.close();
                }
            } catch (IOException e) {
                EnvLog.logError(e.toString());
            }
            if (process != null) {
                process.destroy();
            }
        }
        // Null signals a failure; an empty string means the command produced no output.
        return null;
    }
}
