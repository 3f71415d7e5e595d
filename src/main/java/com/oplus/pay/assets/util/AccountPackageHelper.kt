/*
 * Works out which account app is installed on the device and what its version is.
 * getAccountPackageName checks a fixed priority list of package names and returns the first one
 * installed. getAccountVersionCode checks a similar list and returns the first positive version
 * code. Neither method keeps state, so the order of calls does not matter.
 */
package com.oplus.pay.assets.util

import android.content.Context
import com.heytap.usercenter.accountsdk.helper.Constants
import com.platform.usercenter.basic.provider.UCCommonXor8Provider
import com.platform.usercenter.tools.ApkInfoHelper

/**
 * Description：AccountSdk related tools
 */
internal object AccountPackageHelper {

    /**
    *
    * Get the APP package name of the real account
    */
    fun getAccountPackageName(context: Context?): String {
        // Order matters: when several candidates are installed, the earliest check wins, so
        // reordering these blocks changes the answer.
        if (ApkInfoHelper.hasAPK(context, Constants.PACKAGE_NAME_NEW_ACCOUNT)){
            return Constants.PACKAGE_NAME_NEW_ACCOUNT
        }
        if (ApkInfoHelper.hasAPK(context, UCCommonXor8Provider.getPkgnameUcHtXor8())) {
           return UCCommonXor8Provider.getPkgnameUcHtXor8()
        }
        if (ApkInfoHelper.hasAPK(context, Constants.PACKAGE_NAME_OPUSERCENTER)){
            return Constants.PACKAGE_NAME_OPUSERCENTER
        }
        // The same encoded literal goes through the provider's decode call twice, once to check
        // for the package and once to build the return value.
        if (ApkInfoHelper.hasAPK(context, UCCommonXor8Provider.getNormalStrByDecryptXOR8("kge&gfmxd}{&ikkg}f|"))) {
            return UCCommonXor8Provider.getNormalStrByDecryptXOR8("kge&gfmxd}{&ikkg}f|")
        }
        if (ApkInfoHelper.hasAPK(context, Constants.PACKAGE_NAME_NEW_USERCENTER)){
            return Constants.PACKAGE_NAME_NEW_USERCENTER
        }
        return if (ApkInfoHelper.hasAPK(context, Constants.PACKAGE_NAME_OPS_ACCOUNT)) {
            Constants.PACKAGE_NAME_OPS_ACCOUNT
        } else {
            // Reached only when no candidate above is installed, and this fallback is returned
            // without checking that it is installed.
            UCCommonXor8Provider.getUCPackageName()
        }
    }

    fun getAccountVersionCode(context: Context): Int {
        var versionCode = ApkInfoHelper.getVersionCode(context, Constants.PACKAGE_NAME_NEW_ACCOUNT)
        // A value above zero is taken to mean the package is present, and anything else moves on
        // to the next candidate.
        if (versionCode > 0) {
            return versionCode
        }
        versionCode = ApkInfoHelper.getVersionCode(context, UCCommonXor8Provider.getPkgnameUcHtXor8())
        if (versionCode > 0) {
            return versionCode
        }
        versionCode = ApkInfoHelper.getVersionCode(context, Constants.PACKAGE_NAME_OPUSERCENTER)
        if (versionCode > 0) {
            return versionCode
        }
        versionCode = ApkInfoHelper.getVersionCode(context, Constants.PACKAGE_NAME_NEW_USERCENTER)
        if (versionCode > 0) {
            return versionCode
        }
        versionCode = ApkInfoHelper.getVersionCode(context, Constants.PACKAGE_NAME_OPS_ACCOUNT)
        if (versionCode > 0) {
            return versionCode
        }
        // This is the last resort, and its result is returned as is, even if it is not positive.
        versionCode = ApkInfoHelper.getVersionCode(context, UCCommonXor8Provider.getUCPackageName())
        return versionCode
    }
}
