package com.jalrovik.webview.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/** Opens a page's non-http link (app scheme) with the app that handles it. */
public class TmpRouter {
    public static void startActivity(Context context, String url, int flags) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(flags);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("TmpRouter", "no app for " + url);
        }
    }
}
