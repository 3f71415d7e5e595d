// Stand-in for the app market's deep-link library (com.cdo.oaps, not served). The app market is a
// host program that is not installed here: a built link is started as a VIEW intent and nothing
// happens when no app handles it.
package com.cdo.oaps.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Oaps {
    private static String appId;
    private static String secret;

    public static final class Error {
        public static final int NETWORK_FAILED = 1;
        public static final int UNSAFE = 2;
        public static final int INVALID_PACKAGE = 3;
        public static final int IN_PROGRESS = 4;
        public static final int NOT_FOUND_RESOURCE = 5;
        public static final int OTHERS = 6;
    }

    public static void init(String id, String key) {
        appId = id;
        secret = key;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private final Context context;
    private final Uri uri;

    Oaps(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public boolean request() {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static class Builder {
        private Context context;
        private final Uri.Builder uri = new Uri.Builder();

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setScheme(String scheme) {
            uri.scheme(scheme);
            return this;
        }

        public Builder setHost(String host) {
            uri.authority(host);
            return this;
        }

        public Builder setPath(String path) {
            uri.path(path);
            return this;
        }

        public Builder setModule(String module) {
            uri.appendQueryParameter("m", module);
            return this;
        }

        public Builder setGoBack() {
            uri.appendQueryParameter("goback", "1");
            return this;
        }

        public Oaps build() {
            return new Oaps(context, uri.build());
        }
    }
}
