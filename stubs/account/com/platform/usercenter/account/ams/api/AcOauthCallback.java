// Stand-in for the account SDK's authorisation callback (not served).
package com.platform.usercenter.account.ams.api;

public interface AcOauthCallback<T> {
    void call(T t);
}
