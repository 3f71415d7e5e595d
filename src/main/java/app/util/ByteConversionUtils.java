/*
 * Turns a byte array into a string by formatting each byte's unsigned value and appending it. Null
 * or empty input is logged and yields null.
 */
package app.util;

import logging.Logger;

public class ByteConversionUtils {
    public static String bytesToHexString(byte[] byteArray) {
        if (byteArray == null || byteArray.length == 0) {
            Logger.logMethodMessage("BaseConversionUtil","byteArrayToHexString","parameter invalid,byteArray must not be null.");
            return null;
        }
        String hexString = "";
        int length = byteArray.length;
        for (int i = 0; i < length; i++) {
            int bit = byteArray[i] & 0xFF;  //Byte 转 int 要用 & 0xFF 操作，取无符号值
            hexString += String.format("", bit);
        }
        return hexString;
    }
}
