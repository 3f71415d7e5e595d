package com.oplus.pay;

/**
 * Build constants, as the Android build writes them; VERSION_CODE is the manifest's versionCode.
 */
public final class BuildConfig {
    public static final int VERSION_CODE = 30605;

    private BuildConfig() {
    }
}
