/*
 * Supplies network settings through NetworkConfigProvider: the GSLB domains, RSA public key and
 * config host are each chosen by AesKeyManager.isTestEnv(), and a random AES key is kept together
 * with a session ticket. getAesKey regenerates the key when it is empty or older than a day, and
 * updateAesKey then resets the ticket, so a ticket given to updateSessionTicket pairs with the
 * current key. The key, ticket and timestamp are instance fields, while the domain list is static
 * and shared.
 */
package com.jalrovik.webview.common;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.nearme.common.util.KeyPadding;

import netconfig.NetworkConfigProvider;

import java.security.SecureRandom;

import netcore.AesKeyManager;

public class WebNetworkConfigImp implements NetworkConfigProvider {
    /**
     * This is 86,400,000 ms; the int product fits before it is widened to long.
     */
    private static final long DAY = 1000 * 60 * 60 * 24;

    private static final String RELEASE_CONFIG_HOST = "https://i.service.example/";
    private static final String TEST_CONFIG_HOST = "https://i-test.staging.example/";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Filled once by the static block, with one domain at index 0 in test and three at indexes 0
     * to 2 in release. getGSLBDomains returns this same object, so a caller's changes show up in
     * later calls.
     */
    private static SparseArray<String> gslbDomainList = new SparseArray<>();

    static {
        if (AesKeyManager.isTestEnv()) {
            gslbDomainList.put(0, "icommon-test1.staging.example");
        } else {
            gslbDomainList.put(0, "gslb.service.example");
            gslbDomainList.put(1, "gslb.backup.example");
            gslbDomainList.put(2, "gslb.mirror.example");
        }
    }

    private String aesKey = "";
    private String sessionTicket = "";
    private long lastCreateTime = 0L;

    @Override
    public String getAesKey() {
        // Regenerates on the first call, while the key is still empty, or once more than DAY ms
        // have passed since lastCreateTime. For example, a key created at t and read at t+DAY+1 is
        // replaced.
        if (TextUtils.isEmpty(aesKey) || System.currentTimeMillis() - lastCreateTime > DAY) {
            updateAesKey();
        }
        return aesKey;
    }

    @Override
    public String getSessionTicket() {
        return sessionTicket;
    }


    @Override
    public SparseArray<String> getGSLBDomains() {
        return gslbDomainList;
    }

    @Override
    public String getRsaPubKey() {
        // Returns the public key for the current environment; the embedded newline characters are
        // part of the returned string.
        if (AesKeyManager.isTestEnv()) {
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAz0k5kD081fgLPsQalJq+rFVA1QMHkQPx\n" +
                    "BAUQmgGx5tJ76tcCFpo92dUzhrlGv6AO8n7irZcTgv3FJcYex/xl/sfk4p/R8TwDHq\n" +
                    "3oc8aAaNH1Bxj5EeIQPDo1CQj0ZHlIsWwFagnvT1JiIgnhtzvAUYAoL/zeKfBAMz/M\n" +
                    "uVu/e8Y7TmuAcUXYqjctQHUvsyj5hl/mPnukWMKj1ZHZeL/A7+CSvDN0SY1uHWmG0T\n" +
                    "p1RZs6p+SJjGVofMst1jTkn7FwUFCfUzotF5+hkuTvBWLep+xRc6rvVpHYkASN7Ft6\n" +
                    "Z4tc00m+jsHtkQknxJRMZsi+gQXJJhzJ83ny3DX9G5F3fQIDAQAB";
        } else {
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAv3GjIX3JtrS8amWhiFO/Zqzzhw9L8usE+\n" +
                    "Pa9UiWVhq+nyR0KzzLSidHRDv8K2uK0513uNtGVv1JpblwOlB2BnUZMv78YMgKpXC9o\n" +
                    "0ZFw2jnB1CUP93RkSs3ADCb/ZXGg5HMCSdVcDc8txX//z5ZIBoiKhwMeFG/+XskIyk4\n" +
                    "KootQhcfm/FQwZy+Yr9/Fwqm2i6gh3wYCuyLZttkza9hKn1HtAN8G1sSRa7wyVG0F02\n" +
                    "ANbu4AXIngOx1DF/XEW0bu+VmGv5NcsrrOBqmAABg185AasTo6koQobQBIVxKpJRE8N\n" +
                    "j2P8xTtM0MZPsSKunfoyfFOW3OQWs97VYIxEo19fQIDAQAB";
        }
    }

    @Override
    public String getRemoteConfigHost() {
        if (AesKeyManager.isTestEnv()) {
            return TEST_CONFIG_HOST;
        } else {
            return RELEASE_CONFIG_HOST;
        }
    }

    @Override
    public void updateAesKey() {
        try {
            // Two random longs in hex give up to 32 hex characters, fewer when a value has leading
            // zero nibbles, before padKey is applied.
            aesKey = KeyPadding
                    .padKey(Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()));
        } catch (Exception ex) {
            Log.w("WebNetworkConfigImp", "updateAesKey exception: " + ex.getLocalizedMessage());
        }
        // Caps the key at 32 characters whatever padKey returns. If padKey threw, the previous key
        // stays, but the timestamp below still moves forward.
        int maxKeyLength = 32;
        if (aesKey.length() > maxKeyLength) {
            aesKey = aesKey.substring(0, maxKeyLength);
        }
        // A new key makes the old ticket obsolete, so it is reset until updateSessionTicket
        // supplies one.
        sessionTicket = "";
        lastCreateTime = System.currentTimeMillis();
    }

    @Override
    public void updateSessionTicket(String sessionTicket) {
        this.sessionTicket = sessionTicket;
    }

}
