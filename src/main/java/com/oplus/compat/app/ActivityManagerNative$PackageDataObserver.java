/*
 * Binder observer that receives the system's data-removal result for a package and passes the name
 * and success flag to a PackageRemovalCallback, doing nothing while none is held.
 */
package com.oplus.compat.app;

import android.content.pm.IPackageDataObserver;

import callbacks.PackageRemovalCallback;

public class ActivityManagerNative$PackageDataObserver extends IPackageDataObserver.Stub {
    private PackageRemovalCallback callback;

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded) {
        if (this.callback != null) {
            this.callback.onRemoveCompleted(packageName, succeeded);
        }
    }
}
