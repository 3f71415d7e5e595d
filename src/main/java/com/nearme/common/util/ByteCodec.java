package com.nearme.common.util;

import java.util.Base64;

/**
 * The Base64 coder for the bytes the NearMe libraries put into text.
 */
public final class ByteCodec {
    private ByteCodec() {
    }

    public static Base64.Encoder getEncoder() {
        return Base64.getEncoder();
    }

    public static Base64.Decoder getDecoder() {
        return Base64.getDecoder();
    }
}
