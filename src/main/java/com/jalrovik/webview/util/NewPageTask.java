/*
 * Runnable that starts WebviewLoadingActivity with the url in the WEB_VIEW_INIT_URL extra; the
 * choice of launch depends on the kind of context given.
 */
package com.jalrovik.webview.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalrovik.webview.web.FragmentWebLoadingBase;
import com.jalrovik.webview.web.WebviewLoadingActivity;

/** Opens a target=_blank link in a new page container, for a result when the opener asks for one. */
public class NewPageTask implements Runnable {
    private final Context context;
    private final String url;
    private final int requestCode;

    public NewPageTask(Context context, String url, int requestCode) {
        this.context = context;
        this.url = url;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        Intent intent = new Intent(context, WebviewLoadingActivity.class).putExtra(FragmentWebLoadingBase.WEB_VIEW_INIT_URL, url);
        // An Activity context starts the page for a result under requestCode; any other context
        // has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed and no result comes back.
        if (context instanceof Activity) ((Activity) context).startActivityForResult(intent, requestCode);
        else context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
