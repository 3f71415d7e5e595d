// Stand-in for the account SDK's string mask (not served). Hidden strings are not decoded here:
// the text is handed back as it is.
package com.platform.usercenter.tools.algorithm;

public class XORUtils {
    public static String encrypt(String text, int key) {
        return text;
    }
}
