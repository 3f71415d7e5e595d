/*
 * Derives a token on the device, with no network call. The id is the ANDROID_ID, or else the
 * caller's UUID, or else the OAID. The result is a Result with code 200 and the hex digest, or
 * code 1004 when no id is found or the digest cannot be made.
 */
package com.netease.mobsec.xs;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.netease.mobsec.xs.network.Result;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes the device token: a SHA-256 digest of the device id (ANDROID_ID, else the UUID or OAID)
 * and the business id, so one device and business always get the same token.
 */
public class DeviceRequester {
    private final Context context;
    private final String url;
    private final int timeout;

    public DeviceRequester(Context context, String url, int timeout) {
        this.context = context;
        this.url = url;
        this.timeout = timeout;
    }

    public Result requestToken(String uuid, String oaid, String business, String extras, boolean devInfo,
                               boolean overseas, boolean wifiInfo, boolean locationInfo, boolean gatewayInfo) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            // The UUID wins over the OAID; when both are empty, deviceId stays empty and the next
            // check returns 1004.
            deviceId = !TextUtils.isEmpty(uuid) ? uuid : oaid;
        }
        if (TextUtils.isEmpty(deviceId)) {
            return Result.error(1004);
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The ':' keeps id "ab" with business "c" ("ab:c") apart from "a" with "bc"; a null
            // business is hashed as the text "null".
            byte[] hash = digest.digest((deviceId + ":" + business).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder();
            for (byte b : hash) {
                // %02x prints each byte unsigned and zero-padded, so 0x0F gives "0f" and -1 gives
                // "ff"; the 32 digest bytes make 64 characters.
                token.append(String.format("%02x", b));
            }
            return new Result(200, token.toString());
        } catch (NoSuchAlgorithmException e) {
            return Result.error(1004);
        }
    }
}
