// Part of the stand-in for the account (sign-in) SDK, which is a service of another app and is not
// rebuilt. The test account that every account stand-in answers with is read from the manifest's
// <meta-data> on each call, as the package manager gives it (a test may change that bundle to sign out):
//   stub.account.signedIn (boolean, default true), stub.account.id, stub.account.token,
//   stub.account.name, stub.account.country, stub.account.classifyByAge (the age group, e.g. adult).
package com.platform.usercenter.account.ams;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.platform.usercenter.BaseApp;

public final class AccountSettings {
    private AccountSettings() {
    }

    private static Bundle meta(Context context) {
        Context c = context != null ? context : BaseApp.mContext;
        try {
            Bundle meta = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta != null ? meta : Bundle.EMPTY;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return Bundle.EMPTY;
        }
    }

    public static boolean isSignedIn(Context context) {
        return meta(context).getBoolean("stub.account.signedIn", true);
    }

    private static String value(Context context, String key) {
        if (!isSignedIn(context)) {
            return null;
        }
        Object v = meta(context).get(key);
        return v == null ? null : String.valueOf(v);
    }

    public static String id(Context context) {
        return value(context, "stub.account.id");
    }

    public static String token(Context context) {
        return value(context, "stub.account.token");
    }

    public static String name(Context context) {
        return value(context, "stub.account.name");
    }

    public static String country(Context context) {
        return value(context, "stub.account.country");
    }

    public static String classifyByAge(Context context) {
        return value(context, "stub.account.classifyByAge");
    }
}
