package com.heytap.nearx.track;

import com.heytap.nearx.net.AuthenticatorCallback;

/** A process of a module that reports crashes: which crashes are its own, its callback, its version. */
public interface CaptchaRouter {
    boolean filter(Thread thread, Throwable throwable);

    AuthenticatorCallback getAuthenticatorCallback();

    String getVersion();
}
