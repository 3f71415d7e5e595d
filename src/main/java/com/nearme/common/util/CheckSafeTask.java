/*
 * Opens the installed APK as a zip and copies one library entry to dest, trying ABIs in the order
 * given; the caller learns of a miss only through the IOException.
 */
package com.nearme.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Copies a native library out of the app's own package (lib/ABI/name, first supported ABI that
 * has it) to a file, when the system did not install it.
 */
public final class CheckSafeTask {
    private CheckSafeTask() {
    }

    public static void extractLibrary(Context context, String[] abis, String libFileName, File dest,
                                      SoLoader.Tracer tracer) throws IOException {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            for (String abi : abis) {
                // With abis arm64-v8a then armeabi-v7a and libfoo.so, lib/arm64-v8a/libfoo.so is
                // tried first.
                ZipEntry entry = apk.getEntry("lib/" + abi + "/" + libFileName);
                if (entry == null) {
                    continue;
                }
                File parent = dest.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                // FileOutputStream truncates dest, so an older copy is replaced; the streams and
                // the zip close even when copying throws.
                try (InputStream in = apk.getInputStream(entry); OutputStream out = new FileOutputStream(dest)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                // Only when no ABI matched does the loop fall through to the throw.
                return;
            }
        }
        throw new IOException(libFileName + " is not in the package for " + String.join(",", abis));
    }
}
