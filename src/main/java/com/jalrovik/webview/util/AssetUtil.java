package com.jalrovik.webview.util;

import android.text.TextUtils;

import com.nearme.common.util.AppContextUtil;

import java.io.File;

/** Where an offline page file stands in the app's files. */
public class AssetUtil {
    public static String getAssetsString(String filePath) {
        if (TextUtils.isEmpty(filePath)) return null;
        return new File(AppContextUtil.getAppContext().getFilesDir(), filePath).getPath();
    }
}
