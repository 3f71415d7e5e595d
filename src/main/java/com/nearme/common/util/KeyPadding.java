package com.nearme.common.util;

/**
 * Pad the key if needed.
 */
public class KeyPadding {

    /**
     * Pad the key to at least 32 chars, if needed.
     * 
     * @param key the key
     * @return the key padded to at least 32 characters.
     */
    public static String padKey(String key) {
        // pad keystring to 32 chars
        StringBuilder paddedKey = new StringBuilder(key);
        // Each pass makes length 2(n+3): "abc" grows to 12, 30, then 66. The result is never
        // trimmed to 32.
        while (paddedKey.length() < 32) {
            paddedKey.append("000");
            // This effectively doubles our key length on every loop
            paddedKey.append(paddedKey);
        }
        return paddedKey.toString();
    }
}
