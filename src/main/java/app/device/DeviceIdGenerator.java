/*
 * Derives a device identifier by hashing the device model joined with the sanitized input. It
 * returns the fixed prefix, the short digest, a comma and a checksum computed over the digest's
 * bytes.
 */
package app.device;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

public class DeviceIdGenerator {

    private static String prefix = "G0";

    static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        return "".equals(s.trim());
    }

    @SuppressLint("DefaultLocale")
    public static String generateDeviceId(String deviceId) {
        // Null or whitespace-only input is returned unchanged, so null yields null.
        if (isBlank(deviceId)) {
            return deviceId;
        }

        // Non-alphanumeric bytes are replaced with '0' before hashing
        byte[] deviceIdBytes = deviceId.getBytes();
        for (int i = 0; i < deviceIdBytes.length; i++) {
            if (!isAlphanumeric(deviceIdBytes[i])) {
                deviceIdBytes[i] = '0';
            }
        }
        String md5 = DigestUtil.shortMd5(Build.MODEL + new String(deviceIdBytes));
        // With an empty digest the result is just the prefix, a comma and the checksum.
        md5 = TextUtils.isEmpty(md5) ? "" : md5;

        return prefix + md5 + ',' + Checksum.compute(md5.getBytes());
    }

    private static boolean isAlphanumeric(byte c) {
        return ((c >= '0') && (c <= '9')) || ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'));
    }
}
