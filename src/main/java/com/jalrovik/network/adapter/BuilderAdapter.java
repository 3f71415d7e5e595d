/*
 * Hands back the OkHttpClient.Builder it is given, unchanged, as the same instance.
 */
package com.jalrovik.network.adapter;

import okhttp3.OkHttpClient;

public class BuilderAdapter {

    /** 返回传入的 OkHttpClient.Builder */
    public static OkHttpClient.Builder wrapperBuilder(OkHttpClient.Builder builder) {
        return builder;
    }

}
