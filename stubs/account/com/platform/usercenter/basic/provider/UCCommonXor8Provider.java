// Stand-in for the account SDK's masked package names (not served). Hidden strings are not decoded:
// each text is handed back as it is, and the names are those of Constants.
package com.platform.usercenter.basic.provider;

import com.heytap.usercenter.accountsdk.helper.Constants;

public class UCCommonXor8Provider {
    public static String getNormalStrByDecryptXOR8(String text) {
        return text;
    }

    public static String getPkgnameUcHtXor8() {
        return Constants.PACKAGE_NAME_OPUSERCENTER;
    }

    public static String getUCPackageName() {
        return Constants.PACKAGE_NAME_NEW_USERCENTER;
    }
}
