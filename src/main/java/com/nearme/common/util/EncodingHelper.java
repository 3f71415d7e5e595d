/*
 * Thin static wrappers that hand bytes to ByteCodec's encoder to get text, and text to its decoder
 * to get bytes.
 */
package com.nearme.common.util;

/**
 * Base64 text for bytes and back.
 */
public final class EncodingHelper {
    private EncodingHelper() {
    }

    public static String encode(byte[] data) {
        return ByteCodec.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return ByteCodec.getDecoder().decode(text);
    }
}
