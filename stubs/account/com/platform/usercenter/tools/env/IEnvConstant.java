// Stand-in for the account SDK's environment question (com.platform.usercenter.tools.env, not served).
package com.platform.usercenter.tools.env;

public interface IEnvConstant {
    boolean DEBUG();

    int ENV();
}
