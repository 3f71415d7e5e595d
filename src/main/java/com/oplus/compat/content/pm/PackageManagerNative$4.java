/*
 * Binder observer that relays a package data-removal result to a package-private
 * PackageRemovalCallback, ignoring the result while the callback is null.
 */
package com.oplus.compat.content.pm;

import android.content.pm.IPackageDataObserver;

import callbacks.PackageRemovalCallback;

public class PackageManagerNative$4 extends IPackageDataObserver.Stub {
    PackageRemovalCallback callback;

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded) {
        if (this.callback != null) {
            this.callback.onRemoveCompleted(packageName, succeeded);
        }
    }
}
