// Stand-in for the account SDK's prompt to enable the account app (not served). The account app is
// not installed where this runs: no package name is found, and launch() answers err(-2).
package com.platform.usercenter.member.mba;

import android.content.Context;

public class OutsideApk {
    public static final int ERR_NOT_INSTALLED = -2;

    private final IResultCallback callback;

    OutsideApk(IResultCallback callback) {
        this.callback = callback;
    }

    public static String userCenterPackageName(Context context) {
        return "";
    }

    public void launch() {
        if (callback != null) {
            callback.err(ERR_NOT_INSTALLED, "account app not installed");
        }
    }

    public static class Builder {
        private IResultCallback callback;

        public Builder(Context context) {
        }

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setMessage(String message) {
            return this;
        }

        public Builder forceEnabled(String[] packageNames) {
            return this;
        }

        public Builder resultCallback(IResultCallback callback) {
            this.callback = callback;
            return this;
        }

        public OutsideApk build() {
            return new OutsideApk(callback);
        }
    }
}
