/*
 * Same relay as the other data observers, without a null check, so a null callback throws on the
 * binder thread.
 */
package com.oplus.compat.content.pm;

import android.content.pm.IPackageDataObserver;

import callbacks.PackageRemovalCallback;

public class PackageManagerNative$7 extends IPackageDataObserver.Stub {
    PackageRemovalCallback callback;

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded) {
        this.callback.onRemoveCompleted(packageName, succeeded);
    }
}
