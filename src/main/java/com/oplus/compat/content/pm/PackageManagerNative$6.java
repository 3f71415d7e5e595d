/*
 * Binder observer relaying a data-removal result to its callback; there is no null check, so the
 * callback must be set first.
 */
package com.oplus.compat.content.pm;

import android.content.pm.IPackageDataObserver;

import callbacks.PackageRemovalCallback;

public class PackageManagerNative$6 extends IPackageDataObserver.Stub {
    PackageRemovalCallback callback;

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded) {
        this.callback.onRemoveCompleted(packageName, succeeded);
    }
}
