// Stand-in for the account network library's environments (not served).
package com.platform.account.net.app;

public enum AppEnv {
    RELEASE,
    TEST,
    DEV
}
