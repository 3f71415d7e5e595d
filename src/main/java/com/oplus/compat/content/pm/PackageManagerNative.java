/*
 * Holds a nested binder observer that forwards package data-removal results to a
 * PackageRemovalCallback when one is present.
 */
package com.oplus.compat.content.pm;

import android.content.pm.IPackageDataObserver;

import callbacks.PackageRemovalCallback;

public class PackageManagerNative {
    private static class PackageDataObserver extends IPackageDataObserver.Stub {
        private PackageRemovalCallback callback;

        @Override // android.content.pm.IPackageDataObserver
        public void onRemoveCompleted(String packageName, boolean succeeded) {
            // Reading the field once means the null check and the call use the same reference,
            // even if the field changes concurrently.
            PackageRemovalCallback packageRemovalCallback = this.callback;
            if (packageRemovalCallback != null) {
                packageRemovalCallback.onRemoveCompleted(packageName, succeeded);
            }
        }
    }
}
