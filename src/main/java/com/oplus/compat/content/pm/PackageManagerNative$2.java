/*
 * Binder observer for package deletion that hands the package name and return code to a
 * PackageDeleteCallback, which must be set beforehand.
 */
package com.oplus.compat.content.pm;

import android.content.pm.IPackageDeleteObserver;

import callbacks.PackageDeleteCallback;

public class PackageManagerNative$2 extends IPackageDeleteObserver.Stub {
    PackageDeleteCallback callback;

    @Override
    public void packageDeleted(String packageName, int returnCode) {
        this.callback.packageDeleted(packageName, returnCode);
    }
}
