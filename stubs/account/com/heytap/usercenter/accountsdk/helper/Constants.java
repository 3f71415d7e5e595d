// Stand-in for the account SDK's package names of the account apps (not served). The names are
// placeholders: no account app is installed where this runs.
package com.heytap.usercenter.accountsdk.helper;

public class Constants {
    public static final String PACKAGE_NAME_NEW_ACCOUNT = "stub.account.app";
    public static final String PACKAGE_NAME_NEW_USERCENTER = "stub.account.usercenter";
    public static final String PACKAGE_NAME_OPS_ACCOUNT = "stub.account.ops";
    public static final String PACKAGE_NAME_OPUSERCENTER = "stub.account.opusercenter";
}
