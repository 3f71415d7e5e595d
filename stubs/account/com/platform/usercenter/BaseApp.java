// Stand-in for the account SDK's application-context holder (com.platform.usercenter, not served).
// Filled by AcAccountBaseSdkInitProvider when the app starts.
package com.platform.usercenter;

import android.content.Context;

public class BaseApp {
    public static Context mContext;
}
