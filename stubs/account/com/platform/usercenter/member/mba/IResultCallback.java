// Stand-in for the account SDK's "open the account app" callback (not served).
package com.platform.usercenter.member.mba;

public interface IResultCallback {
    void onSuccess();

    void onOpenView();

    void err(int errorCode, String errMsg);
}
