// Stand-in for the account SDK's context holder of its MVVM tools (not served).
package com.platform.usercenter.mctools;

import android.content.Context;

import com.platform.usercenter.BaseApp;

public class McBaseApp {
    public static Context getContext() {
        return BaseApp.mContext;
    }
}
