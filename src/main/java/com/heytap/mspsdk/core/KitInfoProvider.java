/*
 * Reports whether the service platform package is installed, and its version. It queries the
 * package manager on every call, so the answers follow installs and removals; only the singleton
 * itself is cached.
 */
package com.heytap.mspsdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The service platform app that hosts the kits: its package and version, both empty when it is not
 * installed.
 */
public class KitInfoProvider {
    public static final String KIT_PACKAGE = "com.heytap.htms";
    private static volatile KitInfoProvider instance;
    private final Context context;

    private KitInfoProvider(Context context) {
        // The application context is kept when one exists, so the singleton holds no activity;
        // otherwise the context given is used.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Double-checked locking on the volatile field creates a single instance. The context of the
     * first call is kept, and contexts passed later are ignored.
     */
    public static KitInfoProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (KitInfoProvider.class) {
                if (instance == null) {
                    instance = new KitInfoProvider(context);
                }
            }
        }
        return instance;
    }

    private PackageInfo kit() {
        try {
            return context.getPackageManager().getPackageInfo(KIT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getKitPkg() {
        return kit() == null ? "" : KIT_PACKAGE;
    }

    public String getKitVersion() {
        PackageInfo info = kit();
        // The versionCode is returned as decimal text, so 1024 gives "1024"; an absent package
        // gives an empty string, not null.
        return info == null ? "" : String.valueOf(info.versionCode);
    }
}
